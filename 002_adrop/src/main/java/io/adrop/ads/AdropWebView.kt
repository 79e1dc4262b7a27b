/*
 * Hosts a banner's HTML creative in a WebView and relays its lifecycle to the banner's listener.
 * startAdInternal picks an ad source: an installed backfill loader, a cached ad, or a fresh SDK
 * load. bindAd records the result and reports VALID or INVALID. loadCreative splices the creative,
 * the carousel script and, for video, the player script into the inventory's display tag, then
 * loads the page through the executor. The page calls back through the JavaScript interface to
 * switch per-slide click data, reload, or report video start and end. The loading flag, the slide
 * overrides and the carousel gate are shared state that resetState clears before each new load.
 */
package io.adrop.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.CreativeSize
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class AdropWebView(
    context: Context,
    attrs: AttributeSet?,
    banner: AdropBanner
) : ControlledWebView(context, attrs) {

    /**
     * Held weakly so this view does not keep the banner alive; once it is cleared, unitId and
     * contextId read as empty and events are dropped.
     */
    private val parentRef: WeakReference<AdropBanner> = WeakReference(banner)
    var adData: AdropAdData? = null
    /**
     * Keyed by ad id, so each ad reports at most one impression for the life of this view;
     * resetState does not clear it.
     */
    private val impressionFlags: HashMap<String, Boolean> = hashMapOf()
    val clickedIds: HashMap<String, Boolean?> = hashMapOf()

    /**
     * Per-slide values pushed by updateSlide; while non-null, each wins over the matching adData
     * field in the getters below, and both bindAd and resetState null them.
     */
    var destinationUrlOverride: String? = null
    private var txIdOverride: String? = null
    private var campaignIdOverride: String? = null
    private var creativeIdOverride: String? = null
    private var browserTargetOverride: Int? = null

    /**
     * True from loadCreative until the next reset; it blocks a second load and is required for
     * armableAdId to return an id.
     */
    private var loading: Boolean = false

    /**
     * Built on first use; every stop path cancels its throttler and, if open, marks it closed
     * before running onClose, so onClose runs once per open.
     */
    private val carouselGate: ActionCallbacks by lazy {
        ActionCallbacksFactory(this).invoke()
    }

    override fun createController(): WebViewClientHolder = NullMraidController(this)

    fun resetState() {
        loading = false
        carouselGate.throttler.cancel()
        if (carouselGate.opened) {
            carouselGate.opened = false
            carouselGate.onClose.runBlock()
        }
        txIdOverride = null
        campaignIdOverride = null
        creativeIdOverride = null
        destinationUrlOverride = null
        browserTargetOverride = null
    }

    fun bindAd(adData: AdropAdData?, errorCode: AdropErrorCode?, fromBackfill: Boolean) {
        txIdOverride = null
        campaignIdOverride = null
        creativeIdOverride = null
        destinationUrlOverride = null
        browserTargetOverride = null
        // An ad counts only with a non-empty id; null adData or an empty id yields INVALID with
        // the passed error code.
        val hasAd = adData?.id?.isNotEmpty() == true
        this.adData = adData
        // Backfill ads are still stored in adData but keep this view hidden.
        val visible = hasAd && !isBackfill()
        // Posted so the visibility change and child pruning run on the UI thread.
        post {
            setVisibilityAndPrune(this, visible)
        }
        // Backfill-sourced calls update adData and visibility but fire no listener event.
        if (fromBackfill) return
        dispatchEvent(if (hasAd) AdEventType.VALID else AdEventType.INVALID, errorCode)
    }

    /**
     * Hands the event to the SDK executor, which runs the companion dispatcher.
     */
    fun dispatchEvent(event: AdEventType, errorCode: AdropErrorCode?) {
        AdropSdk.getInstance().executor.execute {
            dispatchEvent(this, event, errorCode)
        }
    }

    fun setAutoplay(play: Boolean) {
        // The play flag is inlined as a literal true or false into the script.
        val js = """
                javascript:(function() {
                    if (typeof emblaApi !== 'undefined' && emblaApi) {
                        var plugins = emblaApi.plugins();
                        
                        if (plugins && plugins.autoplay) {
                            if (!$play) {
                                plugins.autoplay.stop();
                            } else {
                                var isAlreadyPlaying = plugins.autoplay.isPlaying();
                                
                                if (!isAlreadyPlaying) {
                                    plugins.autoplay.play();
                                }
                            }
                        }
                    } else {
                        // Fallback: try to find embla in other ways
                        if (!$play) {
                            // Clear all intervals as fallback
                            for (var i = 1; i < 50; i++) {
                                window.clearInterval(i);
                            }
                        }
                    }
                })();
                """.trimIndent()
        evaluateJavascript(js) { logJs(it) }
        // Starting schedules the gate only while it is closed; stopping cancels the schedule and
        // closes an open gate.
        if (play) {
            if (!carouselGate.opened) carouselGate.throttler.schedule()
        } else {
            carouselGate.throttler.cancel()
            if (carouselGate.opened) {
                carouselGate.opened = false
                carouselGate.onClose.runBlock()
            }
        }
    }

    fun startAdInternal() {
        // 초기화
        resetState()

        val sdk = AdropSdk.getInstance()
        // An externally installed loader takes over ad loading for this banner
        val hook = SharedServices.bannerBackfillLoader
        val parent = parentRef.get()
        // Both the hook and a live banner are needed; otherwise the normal checks below run.
        if (hook != null && parent != null) {
            hook.invoke(parent, BannerAdDataHandler(this))
            sdk.inventory.refreshIfDue()
            return
        }

        // Checks run in a fixed order, so a disabled SDK reports the country error even if it is
        // also uninitialized.
        if (!sdk.enabled) {
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        if (!sdk.isInitialized()) {
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // In production an inactive inventory fails every unit except ids containing the public
        // test marker, and a refresh is still requested.
        if (Adrop.isProduction && !sdk.inventory.isEnabled() && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            sdk.inventory.refreshIfDue()
            return
        }

        // A cached ad is used once: it is removed from the cache and reported VALID without a
        // load.
        if (AdCache.cachedUnitIds[unitId] == true && AdCache.getAdData(unitId) != null) {
            adData = AdCache.getAdData(unitId)
            AdCache.removeAdData(unitId)
            dispatchEvent(AdEventType.VALID, null)
            return
        }

        sdk.loadAd(unitId, contextId, BannerAdDataHandler(this))
        sdk.inventory.refreshIfDue()
    }

    fun loadCreative(html: String) {
        // A repeat call is ignored until resetState or renderCreative clears the flag.
        if (loading) return
        loading = true
        val client = BannerWebViewClient(this)
        client.listener = UrlChangeListener(this)
        val sdk = AdropSdk.getInstance()
        val ctx = sdk.getContext()
        // If the carousel script can't be read, an empty script tag is inserted and the creative
        // still loads.
        val emblaJs = try {
            ctx.resources.openRawResource(R.raw.embla_carousel)
                .bufferedReader()
                .use { it.readText() }
        } catch (e: Exception) {
            ""
        }
        // Locked on the inventory so the display tag and its macro are read together; the macro is
        // replaced as literal text, not as a pattern.
        val page = synchronized(sdk.inventory) {
            sdk.inventory.displayTag.replace(
                sdk.inventory.displayTagMacro,
                "<script>$emblaJs</script>$html",
                false
            )
        }
        // For video creatives the player script is inlined before the closing head tag and any
        // external player bundle tag is removed; with no bundled script the page is left as built.
        val pageWithPlayer = if (AdPlayerManager.containsVideoMarkup(html)) {
            val bundledScript = AdPlayerManager.readPlayerScript(sdk.getContext(), sdk.inventory.playerVersion) ?: ""
            val playerTag = if (bundledScript.isNotEmpty()) {
                "<script>$bundledScript</script>"
            } else {
                ""
            }
            if (playerTag.isNotEmpty()) {
                // Inline the player script and drop the external bundle tag
                page.replace("</head>", "$playerTag</head>", false)
                    .replace(Regex("<script\\s+[^>]*ad-player\\.bundled\\.min\\.js[^>]*>\\s*</script>"), "")
            } else {
                page
            }
        } else {
            page
        }
        sdk.executor.execute { loadHtml(this, client, pageWithPlayer) }
    }

    fun recordImpression(armedAdId: String) {
        // Only the armed ad counts: a stale armedAdId, a backfill ad, an empty unit id or an
        // already recorded id is ignored.
        val adId = adData?.id ?: return
        if (isBackfill() || armedAdId != adId || unitId.isEmpty() || impressionFlags[adId] == true) return
        // Marked before tracking is launched, so a repeat call during tracking is also ignored.
        impressionFlags[adId] = true
        val sdk = AdropSdk.getInstance()
        sdk.scope.launch { trackBannerImpression(this, sdk, adId) }
        dispatchEvent(AdEventType.AD_IMPR, null)
    }

    fun recordClick() {
        val adId = adData?.id ?: return
        if (isBackfill()) return
        val sdk = AdropSdk.getInstance()
        // useCustomClick decides when non-null; handleAdClickCustom is consulted only if it is
        // null, and a missing banner means the destination is opened.
        if (!(parentRef.get()?.useCustomClick ?: parentRef.get()?.handleAdClickCustom ?: false)) {
            // Target 0 uses the plain opener; any other value, including a slide override, opens a
            // custom tab.
            if (browserTarget == 0) {
                UrlOpener.open(context, destinationURL)
            } else {
                UrlOpener.openCustomTab(context, destinationURL)
            }
        }
        sdk.scope.launch(AdClickTrackLambda(this, sdk, adId))
        dispatchEvent(AdEventType.AD_CLICK, null)
    }

    val creativeId: String
        get() {
            if (creativeIdOverride != null) return creativeIdOverride!!
            val adId = adData?.id
            return if (adId != null) {
                // Takes the id's last colon segment, then the text after its first underscore; for
                // example "u:cp:12_345" gives "345", and a segment with no underscore gives "".
                adId.substringAfterLast(":").substringAfter("_", "")
            } else {
                ""
            }
        }

    val destinationURL: String
        get() {
            if (destinationUrlOverride != null) return destinationUrlOverride!!
            return adData?.destinationURL ?: ""
        }

    val creativeSize: CreativeSize
        get() {
            val ad = adData
            // Missing sizes become 0.0.
            return CreativeSize(ad?.creativeWidth ?: 0.0, ad?.creativeHeight ?: 0.0)
        }

    val txId: String
        get() {
            if (txIdOverride != null) return txIdOverride!!
            return adData?.id ?: ""
        }

    val campaignId: String
        get() {
            val cpId = campaignIdOverride ?: adData?.cpId ?: ""
            // Text after the first colon, for example "c:9:x" gives "9:x"; an id with no colon is
            // returned whole.
            return cpId.substringAfter(":")
        }

    internal val armableAdId: String?
        get() {
            val ad = adData
            val adId = ad?.id
            val creative = ad?.creative
            // An id is offered only while a creative is loading and the ad has both a non-empty id
            // and a non-empty creative.
            if (adId?.isNotEmpty() == true) {
                if (creative?.isNotEmpty() == true) {
                    if (loading) {
                        return adId
                    }
                }
            }
            return null
        }

    val browserTarget: Int
        get() {
            if (browserTargetOverride != null) return browserTargetOverride!!
            return adData?.browserTarget ?: 0
        }

    val creativeType: String
        get() {
            val type = adData?.type
            // An explicit type wins; otherwise the creative is checked for video markup, falling
            // back to display.
            if (type != null) return type
            return if (AdPlayerManager.containsVideoMarkup(adData?.creative)) "video" else "display"
        }

    val campaignStartTime: Long?
        get() = adData?.campaignStartTime

    val campaignEndTime: Long?
        get() = adData?.campaignEndTime

    private val unitId: String
        get() = parentRef.get()?.unitId ?: ""

    private val contextId: String
        get() = parentRef.get()?.contextId ?: ""

    fun pauseVideo() {
        // Targets the video on the selected carousel slide, or the page's first video when there
        // is no carousel.
        post {
            evaluateScript(this, """
javascript:(function() {
    var slide = (typeof emblaApi !== 'undefined' && emblaApi) ? emblaApi.slideNodes()[emblaApi.selectedScrollSnap()] : null;
    var v = slide ? slide.querySelector('video') : document.querySelector('video');
    if (v && !v.paused) { v.pause(); }
})()""".trimIndent())
        }
    }

    fun restartVideo() {
        post {
            // Pauses and replays the same video from its current time, keeping its mute state.
            evaluateScript(this, """
javascript:(function() {
    var slide = (typeof emblaApi !== 'undefined' && emblaApi) ? emblaApi.slideNodes()[emblaApi.selectedScrollSnap()] : null;
    var v = slide ? slide.querySelector('video') : document.querySelector('video');
    if (!v) return;
    var ct = v.currentTime;
    var wasMuted = v.muted;
    v.pause();
    v.currentTime = ct;
    v.muted = wasMuted;
    v.play();
})()""".trimIndent())
        }
    }

    fun setVisibilityCallback(isVisible: Boolean) {
        val js = """
            javascript:(function() {
                if (typeof window.adPlayerVisibilityCallback === 'function') {
                    window.adPlayerVisibilityCallback($isVisible)
                }
            })()
            """.trimIndent()
        // Tells the page's player, if it defines the callback, then ties carousel autoplay to the
        // same visibility.
        evaluateJavascript(js, null)
        setAutoplay(isVisible)
    }

    fun isBackfill(): Boolean {
        val id = adData?.id ?: return false
        // Decided by the id prefix alone; no ad means not backfill.
        return id.startsWith("backfill_")
    }

    fun storeAdForUnit() {
        // startAdInternal consumes this cached ad once, on the next start for the same unit.
        AdCache.cacheAdData(unitId, adData)
    }

    @JavascriptInterface
    fun updateSlide(json: String) {
        // Set on the UI thread, where a click reads them, so a click never mixes two slides.
        post {
            try {
                val obj = JSONObject(json)
                // Empty or missing fields become null, so the getters fall back to adData;
                // malformed JSON throws before any assignment and leaves all overrides unchanged.
                txIdOverride = obj.optString("txId", "").takeIf { it.isNotEmpty() }
                campaignIdOverride = obj.optString("cpId", "").takeIf { it.isNotEmpty() }
                creativeIdOverride = obj.optString("creativeId", "").takeIf { it.isNotEmpty() }
                destinationUrlOverride = obj.optString("destinationURL", "").takeIf { it.isNotEmpty() }
                browserTargetOverride = if (obj.has("browserTarget")) obj.optInt("browserTarget") else null
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    fun reloadCreative() {
        // Page script calls arrive off the UI thread, so the render is posted to it.
        post { renderCreative() }
    }

    @JavascriptInterface
    fun play() {}

    @JavascriptInterface
    fun pause() {}

    @JavascriptInterface
    fun start() {
        dispatchEvent(AdEventType.AD_VIDEO_START, null)
    }

    @JavascriptInterface
    fun end() {
        dispatchEvent(AdEventType.AD_VIDEO_END, null)
    }

    internal fun setTxId(newTxId: String) {
        txIdOverride = newTxId
    }

    /**
     * Does nothing without a creative; clearing loading first lets loadCreative's guard admit the
     * same creative again.
     */
    private fun renderCreative() {
        val html = adData?.creative ?: return
        loading = false
        loadCreative(html)
        // Then hides the view and restores it on a later frame to force a fresh layout.
        post { hideThenRestore() }
    }

    private fun hideThenRestore() {
        // The saved visibility is restored, so a hidden banner stays hidden.
        val savedVisibility = visibility
        visibility = View.GONE
        post {
            visibility = savedVisibility
            requestLayout()
            invalidate()
            parentRef.get()?.requestLayout()
        }
    }

    override fun destroy() {
        // Closes the carousel gate the same way as resetState, then clears the banner reference so
        // later events are dropped.
        carouselGate.throttler.cancel()
        if (carouselGate.opened) {
            carouselGate.opened = false
            carouselGate.onClose.runBlock()
        }
        parentRef.clear()
        super.destroy()
    }

    companion object {
        /**
         * Static accessors that expose private state to helpers outside this class.
         */
        @JvmStatic fun carouselGateOf(wv: AdropWebView): ActionCallbacks = wv.carouselGate

        @JvmStatic fun parentOf(wv: AdropWebView): AdropBanner? = wv.parentRef.get()

        @JvmStatic fun unitIdOf(wv: AdropWebView): String = wv.unitId

        private fun evaluateScript(wv: AdropWebView, js: String) {
            wv.evaluateJavascript(js, null)
        }

        private fun logJs(msg: String) {}

        private fun dispatchEvent(
            wv: AdropWebView,
            event: AdEventType,
            errorCode: AdropErrorCode?
        ) {
            // Events are dropped when the banner or its listener is gone; INVALID without a code
            // is reported as no-fill, and other event types are ignored.
            val parent = wv.parentRef.get() ?: return
            val listener = parent.listener ?: return
            when (event) {
                AdEventType.INVALID -> listener.onAdFailedToReceive(parent, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEventType.VALID -> listener.onAdReceived(parent)
                AdEventType.AD_IMPR -> listener.onAdImpression(parent)
                AdEventType.AD_CLICK -> listener.onAdClicked(parent)
                AdEventType.AD_VIDEO_START -> listener.onAdVideoStart(parent)
                AdEventType.AD_VIDEO_END -> listener.onAdVideoEnd(parent)
                else -> {}
            }
        }

        private fun loadHtml(wv: AdropWebView, client: WebViewClient, html: String) {
            // Script is enabled and this view is registered as the page's Android object before
            // loading, so page calls to updateSlide and the video callbacks resolve.
            wv.settings.javaScriptEnabled = true
            wv.webViewClient = client
            wv.addJavascriptInterface(wv, "Android")
            wv.loadDataWithBaseURL("https://banner-host.example", html, "text/html", "UTF-8", "")
        }

        // Shows or hides the view; when shown, removes every other child of the banner
        private fun setVisibilityAndPrune(wv: AdropWebView, visible: Boolean) {
            wv.visibility = if (visible) View.VISIBLE else View.GONE
            val parent = wv.parentRef.get()
            if (visible && parent != null) {
                try {
                    // Any error from the release handler is swallowed so pruning still runs.
                    BannerReleaseHandler.handler?.invoke(parent, false)
                } catch (e: Throwable) {}
                // Walks from the last child down so removals don't shift the indices still to
                // visit.
                for (index in parent.childCount - 1 downTo 0) {
                    if (parent.getChildAt(index) != wv) {
                        parent.removeViewAt(index)
                    }
                }
            }
        }
    }
}
