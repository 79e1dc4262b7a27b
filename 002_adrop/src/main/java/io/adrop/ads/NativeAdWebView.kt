/*
 * A WebView that holds one native ad's data, requests that ad, loads its HTML creative and reports
 * lifecycle events to the ad's listener. requestAd either hands the request to a registered
 * backfill loader or checks SDK state and asks the SDK to load, passing an AdErrorRelay that wraps
 * this view. loadAd then stores the data and either loads the creative on the SDK executor or
 * dispatches VALID at once. Every event goes through dispatchEvent, which posts notifyListener to
 * the SDK executor. The ad is held only weakly, so once it is collected or destroy clears it,
 * events are dropped.
 */
package io.adrop.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.CreativeSize
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdProfile
import io.adrop.ads.nativeAd.PendingAdsCallback
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class NativeAdWebView(context: Context, nativeAd: AdropNativeAd
    ) : ControlledWebView(context, null) {

    override fun createController(): WebViewClientHolder {
        return NullMraidController(this)
    }

    /**
     * Read through the weak reference, so this becomes null after destroy() or once the ad object
     * is collected; every caller has to cope with null.
     */
    private val nativeAd: AdropNativeAd?
        get() = nativeAdRef.get()

    /**
     * Falls back to an empty string when the ad is gone, and that empty id is then sent with the
     * load request.
     */
    private val unitId: String
        get() = nativeAd?.unitId ?: ""

    /**
     * Set by loadAd and loadWithCallback, and cleared on an invalid load and on destroy; the
     * computed getters at the end of the class read from it.
     */
    var adData: AdropAdData? = null

    // ── Internal fields ──
    private val nativeAdRef = WeakReference(nativeAd)
    /**
     * While true, touch events are neither intercepted nor handled by the WebView.
     */
    internal var preventClick = false
    /**
     * Decides which of canHandleClick and canHandleEntireClick may return true; both can never be
     * true at once.
     */
    var entireClick = false
    /**
     * Reset to false each time new ad data is stored.
     */
    var impressionRecorded = false
    /**
     * Keeps handleClick from launching more than one click report until requestAd resets it.
     */
    var clickInProgress = false

    fun hasNoNativeAd(): Boolean = nativeAd == null

    /**
     * A null data object, a null or empty id, or any non-null code yields INVALID with that code;
     * a null code is later reported as NO_FILL by notifyListener. Backfill ads and empty creatives
     * are reported VALID without loading any HTML.
     */
    fun loadAd(data: AdropAdData?, code: AdropErrorCode?) {
        val id = data?.id
        if (data == null || id.isNullOrEmpty() || code != null) {
            adData = null
            dispatchEvent(AdEventType.INVALID, code)
            return
        }
        adData = data; impressionRecorded = false
        if (!isBackfill() && !data.creative.isNullOrEmpty()) {
            AdropSdk.getInstance().executor.execute { loadCreative(data, this) }
        } else {
            dispatchEvent(AdEventType.VALID)
        }
    }

    fun requestAd() {
        clickInProgress = false
        val backfillLoader = SharedServices.nativeBackfillLoader
        val ad = nativeAd
        // A registered loader takes over the request, and the availability checks below are
        // skipped.
        if (backfillLoader != null && ad != null) {
            // refreshIfDue runs on this path and on the normal path alike.
            backfillLoader(ad, AdErrorRelay(this))
            AdropSdk.getInstance().inventory.refreshIfDue()
            return
        }
        val sdk = AdropSdk.getInstance()
        // Checks run in order (enabled, initialized, then active inventory in production), and the
        // first failure is reported as INVALID.
        if (!sdk.enabled) { dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY); return }
        if (!sdk.isInitialized()) { dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE); return }
        // Unit ids containing "PUBLIC_TEST_UNIT_ID" skip the inactive-inventory check.
        if (Adrop.isProduction && !AdropSdk.getInstance().inventory.isEnabled() && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            AdropSdk.getInstance().inventory.refreshIfDue(); return
        }
        AdropSdk.getInstance().loadAd(unitId, contextId, AdErrorRelay(this))
        AdropSdk.getInstance().inventory.refreshIfDue()
    }

    /**
     * Clearing the reference first makes any queued events find no ad and drop out; the registry
     * entry is removed before adData is cleared because its key comes from adData.
     */
    override fun destroy() {
        nativeAdRef.clear()
        adData?.id?.let { WebViewRegistry.webViews.remove(it) }
        adData = null
        super.destroy()
    }

    // ── Click detection ──
    fun canHandleClick(): Boolean = !entireClick && nativeAd?.useCustomClick == false
    fun canHandleEntireClick(): Boolean = entireClick && nativeAd?.useCustomClick == false

    /**
     * Views with no data and backfill ads ignore clicks. AD_CLICK is dispatched on every click,
     * but the report is launched only for the first click since the last requestAd.
     */
    fun handleClick() {
        val id = adData?.id ?: return
        if (isBackfill()) return
        dispatchEvent(AdEventType.AD_CLICK)
        if (!clickInProgress) {
            clickInProgress = true
            AdropSdk.getInstance().run {
                // Inside run, this is the SDK, so the reporter receives the SDK, the ad id and
                // this view.
                scope.launch(AdClickReporter(
                    this,
                    id,
                    this@NativeAdWebView,
                ))
            }
        }
    }

    /**
     * Does nothing when adData or its id is null. A null link falls back to destinationURL, or to
     * an empty string; browserTarget 0 uses UrlOpener.open and any other value opens a custom tab.
     */
    fun openDestination(link: String?) {
        val d = adData ?: return; val id = d.id ?: return
        val bt = adData?.browserTarget ?: 0
        val url = link ?: adData?.destinationURL.orEmpty()
        if (bt == 0) {
            UrlOpener.open(context, url)
        } else {
            UrlOpener.openCustomTab(context, url)
        }
    }

    /**
     * The script calls the page's adPlayerVisibilityCallback only if the creative defines it as a
     * function.
     */
    fun notifyVisibility(visible: Boolean) {
        evaluateJavascript("""
            javascript:(function() {
                if (typeof window.adPlayerVisibilityCallback === 'function') {
                    window.adPlayerVisibilityCallback($visible)
                }
            })()
            """.trimIndent(), null)
    }

    // ── Touch ──
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        if (preventClick) false else super.onInterceptTouchEvent(event)
    override fun onTouchEvent(event: MotionEvent): Boolean =
        if (preventClick) false else super.onTouchEvent(event)

    // ── JS Interface ──
    @JavascriptInterface fun start() { dispatchEvent(AdEventType.AD_VIDEO_START) }
    /**
     * Called from page script through the "Android" interface that loadCreative registers.
     */
    @JavascriptInterface fun end() { dispatchEvent(AdEventType.AD_VIDEO_END) }
    @JavascriptInterface fun reloadCreative() {}

    // ── Event dispatch ──
    fun dispatchEvent(event: AdEventType, code: AdropErrorCode? = null) {
        // Listener callbacks run on the SDK executor rather than on the calling thread.
        AdropSdk.getInstance().executor.execute { notifyListener(event, this, code) }
    }

    /**
     * Works like loadAd, but reports completion through callback.onAdDone instead of listener
     * events; if the activity is finishing or destroyed, loading is skipped and the callback
     * completes at once.
     */
    internal fun loadWithCallback(data: AdropAdData, callback: PendingAdsCallback) {
        adData = data; impressionRecorded = false
        if (isBackfill() || data.creative.isNullOrEmpty()) {
            callback.onAdDone()
        } else {
            val act = context as? Activity
            if (act != null && (act.isFinishing || act.isDestroyed)) {
                callback.onAdDone();
                return
            }
            // The shared flag and the callback go into OnceAction, which is passed on as the
            // fallback for loadCreativeWithFallback.
            val done = AtomicBoolean(false)
            val once = OnceAction(done, callback)
            AdropSdk.getInstance().executor.execute { loadCreativeWithFallback(data, this, once) }
        }
    }

    // ── Computed ad data ──
    val txId: String get() = adData?.id ?: ""
    /**
     * Keeps everything after the first colon: "a:b:c" gives "b:c", and a cpId with no colon comes
     * back unchanged.
     */
    val campaignId: String get() = adData?.cpId?.substringAfter(":") ?: ""
    /**
     * Takes the last colon segment, then what follows its first underscore: "x:y_z_1" gives
     * "y_z_1", then "z_1"; a segment with no underscore gives "".
     */
    val creativeId: String get() = adData?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
    val contextId: String get() = nativeAd?.contextId ?: ""

    val creativeSize: CreativeSize
        get() {
            // Missing dimensions become 0.0.
            val w = adData?.creativeWidth ?: 0.0; val h = adData?.creativeHeight ?: 0.0
            return CreativeSize(w, h)
        }
    val icon: String get() = adData?.icon ?: ""
    @Deprecated("No longer supported.")
    val cover: String get() = adData?.cover ?: ""
    val headline: String get() = adData?.headline ?: ""
    val body: String get() = adData?.body ?: ""
    val creative: String get() = adData?.creative ?: ""
    val asset: String get() = adData?.asset ?: ""
    val destinationURL: String get() = adData?.destinationURL ?: ""
    val advertiserURL: String get() = adData?.advertiserURL ?: ""
    /**
     * Malformed tag JSON yields an empty object instead of throwing.
     */
    val accountTag: JSONObject get() = adData?.accountTag?.let { try { JSONObject(it) } catch (_: Exception) { JSONObject() } } ?: JSONObject()
    val creativeTag: JSONObject get() = adData?.creativeTag?.let { try { JSONObject(it) } catch (_: Exception) { JSONObject() } } ?: JSONObject()
    val advertiser: String get() = adData?.advertiser ?: ""
    val callToAction: String get() = adData?.callToAction ?: ""
    /**
     * A new object is built from the extra map on each read.
     */
    val extra: JSONObject get() = JSONObject().also { json ->
        adData?.extra?.forEach { (k, v) -> json.put(k, v) }
    }
    /**
     * The name falls back to advertiser, the logo to icon, and the link to an empty string.
     */
    val profile: AdropNativeAdProfile get() = run {
        val name = adData?.profileDisplayName ?: advertiser
        val logo = adData?.profileDisplayLogo ?: icon
        val url = adData?.profileLink ?: ""
        AdropNativeAdProfile(logo, name, url)
    }
    /**
     * Ids starting with "backfill_" skip creative loading and click handling.
     */
    fun isBackfill(): Boolean = adData?.id?.startsWith("backfill_") == true

    val browserTarget: Int get() = adData?.browserTarget ?: 0

    /**
     * An explicit type wins; otherwise the result is "video" when the creative holds video markup
     * and "display" when it does not.
     */
    val creativeType: String get() = adData?.type ?: (if (AdPlayerManager.containsVideoMarkup(adData?.creative)) "video" else "display")

    val campaignStartTime: Long? get() = adData?.campaignStartTime
    val campaignEndTime: Long? get() = adData?.campaignEndTime

    companion object {
        /**
         * Drops the event if the ad or its listener is gone; INVALID without a code is reported as
         * ERROR_CODE_AD_NO_FILL, and other event types are ignored.
         */
        fun notifyListener(event: AdEventType, view: NativeAdWebView, code: AdropErrorCode?) {
            val ad = view.nativeAd ?: return; val listener = ad.listener ?: return
            when (event) {
                AdEventType.VALID -> listener.onAdReceived(ad)
                AdEventType.INVALID -> listener.onAdFailedToReceive(ad, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEventType.AD_IMPR -> listener.onAdImpression(ad)
                AdEventType.AD_CLICK -> listener.onAdClicked(ad)
                AdEventType.AD_VIDEO_START -> listener.onAdVideoStart(ad)
                AdEventType.AD_VIDEO_END -> listener.onAdVideoEnd(ad)
                else -> {}
            }
        }

        /**
         * For video creatives, a non-empty player script is inlined before </head> and the
         * external bundle tag is removed; with no </head>, the script is not inserted but the tag
         * is still removed. The view is registered as the "Android" interface before loading, so
         * page script can reach start and end.
         */
        fun loadCreative(data: AdropAdData, view: NativeAdWebView) {
            val html = data.creative ?: ""
            val id = data.id ?: ""
            var content = html
            val hasVideo = AdPlayerManager.containsVideoMarkup(content)
            if (hasVideo) {
                // Inline the player script and drop the external ad-player bundle tag
                val js = AdPlayerManager.readPlayerScript(view.context, AdropSdk.getInstance().inventory.playerVersion)
                val safeJs = js ?: ""
                val inline = if (safeJs.isNotEmpty()) "<script>$safeJs</script>" else ""
                if (inline.isNotEmpty()) {
                    content = content.replace("</head>", "$inline</head>")
                    content = Regex("<script\\s+[^>]*ad-player\\.bundled\\.min\\.js[^>]*>\\s*</script>").replace(content, "")
                }
            }
            view.addJavascriptInterface(view, "Android")
            WebViewRegistry.loadHtml(id, view, content, WebViewSetupAction(view, id))
        }

        /**
         * Prepares the content the same way as loadCreative, then, if the activity is finishing or
         * destroyed, calls fallback instead of loading; otherwise fallback goes to the setup
         * action.
         */
        fun loadCreativeWithFallback(data: AdropAdData, view: NativeAdWebView, fallback: () -> Unit) {
            val html = data.creative ?: ""
            val id = data.id ?: ""
            var content = html
            val hasVideo = AdPlayerManager.containsVideoMarkup(content)
            if (hasVideo) {
                // Inline the player script and drop the external ad-player bundle tag
                val js = AdPlayerManager.readPlayerScript(view.context, AdropSdk.getInstance().inventory.playerVersion)
                val safeJs = js ?: ""
                val inline = if (safeJs.isNotEmpty()) "<script>$safeJs</script>" else ""
                if (inline.isNotEmpty()) {
                    content = content.replace("</head>", "$inline</head>")
                    content = Regex("<script\\s+[^>]*ad-player\\.bundled\\.min\\.js[^>]*>\\s*</script>").replace(content, "")
                }
            }
            val act = view.context as? Activity
            if (act != null && (act.isFinishing || act.isDestroyed)) {
                fallback();
                return
            }
            view.addJavascriptInterface(view, "Android")
            WebViewRegistry.loadHtml(id, view, content, WebViewSetupCallbackAction(view, id, fallback))
        }

        /**
         * Exposes the private unitId outside the class.
         */
        fun fetchUnitId(self: NativeAdWebView): String = self.unitId
    }

}
