/*
 * Hosts a native ad inside a web view. requestAd uses the registered native loader or the built-in
 * request path, and both hand their result to setReceivedAd. setReceivedAd stores the ad data,
 * then either reports it valid at once for backfill ids or injects the creative HTML on the UI
 * thread before reporting. Listener callbacks go only through dispatchMetric, which posts to the
 * UI thread and drops the event once the weakly held parent ad or its listener is gone. The
 * getters read the stored ad data and fall back to empty values, and preventClick makes the view
 * ignore touches.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.banner.AdropBannerController
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.CreativeSize
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.AdropWebViewClientClickListener
import io.adrop.ads.webview.AdropWebViewManager
import io.adrop.ads.webview.mraid.MraidController
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The parent ad is held only weakly, so the host never keeps it alive, and nativeAd, unitId and
 * contextId all resolve through this reference.
 */
class AdropNativeHost (context: Context, parentRef: WeakReference<AdropNativeAd>) : AdropWebView(context) {
    private val nativeAdRef: WeakReference<AdropNativeAd> = parentRef
    internal var adData: AdropAdData? = null
    /**
     * When true, both touch handlers return false, so taps neither reach the web content nor start
     * click handling.
     */
    internal var preventClick = false
    /**
     * Chooses the click path: false lets link taps inside the creative count as clicks, while true
     * leaves them to the path checked by shouldHandleEntireClick.
     */
    var entireClick = false
    /**
     * Both flags are reset on every requestAd, and clicked limits the click metric to one report
     * per loaded ad.
     */
    internal var impressed = false
    internal var clicked = false

    constructor(context: Context, nativeAd: AdropNativeAd) : this(context, WeakReference(nativeAd))

    companion object {
        var hostCounter = 0

        // Maps a metric code to the matching listener callback. INVALID without an error code is
        // reported as no-fill, and other codes produce no callback.
        private fun notifyListener(code: AdropMetricCode, adNativeHost: AdropNativeHost, errorCode: AdropErrorCode?) {
            val nativeAd = adNativeHost.nativeAd ?: return
            val listener = nativeAd.listener ?: return

            when (code) {
                AdropMetricCode.VALID -> listener.onAdReceived(nativeAd)
                AdropMetricCode.INVALID -> listener.onAdFailedToReceive(nativeAd, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdropMetricCode.AD_IMPR -> listener.onAdImpression(nativeAd)
                AdropMetricCode.AD_CLICK -> listener.onAdClick(nativeAd)
                else -> { }
            }
        }

        // Loads the creative through the shared web view manager. On completion it installs the ad
        // data and a click-forwarding client and dispatches VALID, but if the parent ad was
        // released meanwhile, the loaded web view is scheduled for destruction instead.
        private fun injectCreative(adData: AdropAdData, adNativeHost: AdropNativeHost) {
            var creative = adData.creative ?: ""
            val creativeId = adData.id ?: ""

            if (AdPlayerScriptManager.hasVideoMarkup(creative)) {
                // An unreadable script becomes an empty string, which skips the inlining below.
                var videoScript = AdPlayerScriptManager.readScript(adNativeHost.context, AdropInternal.instance.config.playerVersion) ?: ""
                // The player script is wrapped only when it could be read; if the creative has no
                // "</head>", nothing is inserted. Once inlined, the CDN script tag for the same
                // version is removed so the player does not load twice.
                if (videoScript.isNotEmpty()) videoScript = "<script>$videoScript</script>"
                if (videoScript.isNotEmpty()) {
                    creative = creative.replace("</head>", videoScript+"</head>")
                    creative = creative.replace("<script src='https://cdn.jsdelivr.net/gh/example-org/dist@${AdropInternal.instance.config.playerVersion}/ad-player.bundled.min.js'></script>", "")
                }
            }

            AdropWebViewManager.loadWebview(creativeId, adNativeHost, creative) { status ->
                if (!adNativeHost.hasNoNativeAd()) {
                    adNativeHost.adData = adData
                    adNativeHost.webViewClient = AdropWebViewClient().apply {
                        clickListener = object : AdropWebViewClientClickListener {
                            override fun onClick(url: String) {
                                // A tap counts only when entire-click mode is off and the parent
                                // ad does not use custom clicks. The tapped url is ignored and the
                                // destination URL opens.
                                if (adNativeHost.shouldHandleClick()) {
                                    adNativeHost.onClick()
                                    adNativeHost.openUrl(null)
                                }
                            }
                        }
                    }

                    adNativeHost.dispatchMetric(AdropMetricCode.VALID, null)
                } else {
                    AdropWebViewManager.scheduleDestroy(creativeId)
                }
            }
        }

        private fun evaluateScript(adNativeHost: AdropNativeHost, script: String) {
            adNativeHost.evaluateJavascript(script, null)
        }

        // Exposes the private unitId to same-module code such as reportImpression, and it is empty
        // when the parent ad is gone.
        internal fun fetchUnitId(adNativeHost: AdropNativeHost): String {
            return adNativeHost.unitId
        }
    }

    override fun createController(): MraidController {
        return AdropBannerController(this)
    }

    /**
     * Hops to the UI thread whatever the calling thread, so listener callbacks always arrive
     * there.
     */
    fun dispatchMetric(code: AdropMetricCode, errorCode: AdropErrorCode?) {
        AdropInternal.instance.uiThreadExecutor.execute {
            notifyListener(code, this, errorCode)
        }
    }

    fun setReceivedAd(adData: AdropAdData?, errorCode: AdropErrorCode?) {
        val id = adData?.id
        // An error code always wins, so even a complete ad is discarded and INVALID is sent with
        // that code. A null or empty id also fails and is reported as no-fill.
        if (adData == null || id == null || id.isEmpty() || errorCode != null) {
            this.adData = null
            dispatchMetric(AdropMetricCode.INVALID, errorCode)
        } else {
            this.adData = adData

            // Backfill ads skip creative injection and are reported valid at once.
            if (isBackfill()) {
                dispatchMetric(AdropMetricCode.VALID, null)
            } else {
                // Injection changes the web view, so it runs on the UI thread.
                AdropInternal.instance.uiThreadExecutor.execute {
                    injectCreative(adData, this)
                }
            }
        }
    }

    private fun isBackfill(): Boolean {
        // An id of "backfill_123" counts as backfill, while a null id or a null adData gives
        // false.
        return adData?.id?.startsWith("backfill_") == true
    }

    private val nativeAd: AdropNativeAd? get() = nativeAdRef.get()

    private val unitId: String get() = nativeAd?.unitId ?: ""

    val contextId: String get() = nativeAd?.contextId ?: ""

    fun hasNoNativeAd(): Boolean = nativeAd == null

    fun getTxId(): String = adData?.id ?: ""

    fun getCampaignId(): String = StringUtils.getAfterColon(adData?.cpId)

    fun getCreativeId(): String = StringUtils.extractSuffix(adData?.id)

    /**
     * Missing dimensions come back as 0.0.
     */
    fun getCreativeSize(): CreativeSize = CreativeSize(
        width = adData?.creativeWidth ?: 0.0,
        height = adData?.creativeHeight ?: 0.0
    )

    fun requestAd() {
        // Clearing both flags lets the new ad report its own impression and click.
        impressed = false
        clicked = false

        val customAdLoader = AdropInternal.Loaders.nativeAdLoader
        val nativeAd = nativeAd

        // The native ad loader is used only while it is set and the parent ad is still alive.
        if (customAdLoader == null || nativeAd == null) {
            // Checks run in order: SDK enabled, application reachable, and in production an active
            // config unless the unit id contains the public test id. The first failed check
            // dispatches INVALID with its error code and stops.
            val adrop = AdropInternal.instance
            if (!adrop.enabled) {
                dispatchMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }

            try {
                // Only the access is tried here, and any exception is reported as an
                // initialization error.
                adrop.application
            } catch (_: Exception) {
                dispatchMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }

            if (Adrop.isProduction() && !adrop.config.isActive && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                dispatchMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                return
            }

            adrop.requestAd(unitId, contextId) { adData, errorCode ->
                setReceivedAd(adData, errorCode)
            }

            adrop.config.update()
        } else {
            // The custom loader receives the parent ad and reports back through the same
            // setReceivedAd callback.
            customAdLoader(nativeAd) { adData, errorCode ->
                setReceivedAd(adData, errorCode)
            }

            AdropInternal.instance.config.update()
        }
    }

    override fun destroy() {
        // Clearing the reference first makes a pending injection see no parent ad, so it schedules
        // its web view for destruction instead of reporting VALID.
        nativeAdRef.clear()
        val creativeId = adData?.id
        if (adData != null && creativeId != null) {
            AdropWebViewManager.scheduleDestroy(creativeId)
        }

        adData = null
        super.destroy()
    }

    fun getIcon(): String {
        return adData?.icon ?: ""
    }

    fun getCover(): String {
        return adData?.cover ?: ""
    }

    fun getHeadline(): String {
        return adData?.headline ?: ""
    }

    fun getBody(): String {
        return adData?.body ?: ""
    }

    fun getCreative(): String {
        return adData?.creative ?: ""
    }

    fun getAsset(): String {
        return adData?.asset ?: ""
    }

    fun getDestinationURL(): String {
        return adData?.destinationURL ?: ""
    }

    fun getAdvertiserURL(): String {
        return adData?.advertiserURL ?: ""
    }

    /**
     * Missing or malformed JSON yields an empty object rather than an exception, and
     * getCreativeTag follows the same rule.
     */
    fun getAccountTag(): JSONObject {
        return adData?.accountTag?.let { accountTag ->
            try {
                JSONObject(accountTag)
            } catch (_: Exception) {
                JSONObject()
            }
        } ?: JSONObject()
    }

    fun getCreativeTag(): JSONObject {
        return adData?.creativeTag?.let { creativeTag ->
            try {
                JSONObject(creativeTag)
            } catch (_: Exception) {
                JSONObject()
            }
        } ?: JSONObject()
    }

    fun getAdvertiser(): String {
        return adData?.advertiser ?: ""
    }

    fun getCallToAction(): String {
        return adData?.callToAction ?: ""
    }

    fun getExtra(): JSONObject {
        val extra = JSONObject()
        // Each call builds a new JSONObject from the extra map, which is empty when no ad is
        // loaded.
        for ((key, value) in adData?.extra ?: mapOf()) {
            extra.put(key, value)
        }
        return extra
    }

    /**
     * The logo and name fall back to the icon and the advertiser when no profile values are set.
     */
    fun getProfile(): AdropNativeAdProfile {
        return AdropNativeAdProfile(
            displayLogo = adData?.profileDisplayLogo ?: getIcon(),
            displayName = adData?.profileDisplayName ?: getAdvertiser(),
            link = adData?.profileLink ?: ""
        )
    }

    internal fun shouldHandleClick(): Boolean {
        // With no parent ad the comparison is null == false, so this check and the one below both
        // return false.
        return !entireClick && nativeAd?.useCustomClick == false;
    }

    internal fun shouldHandleEntireClick(): Boolean {
        return entireClick && nativeAd?.useCustomClick == false;
    }

    fun onClick() {
        val creativeId = adData?.id
        // Backfill ads and hosts without an ad id never report clicks.
        if (adData == null || creativeId == null || isBackfill()) return

        // The listener hears every click, but the metric below is sent only on the first click
        // after each requestAd.
        dispatchMetric(AdropMetricCode.AD_CLICK, null)

        if (!clicked) {
            clicked = true

            val adrop = AdropInternal.instance
            adrop.backgroundThreadExecutor.launch {
                adrop.api.reportMetric(AdropMetricCode.AD_CLICK, creativeId, unitId)
            }
        }
    }
    
    fun openUrl(url: String?) {
        // Nothing opens unless an ad with an id is loaded, and a null url means the ad's
        // destination URL.
        val id = adData?.id ?: return
        // A browserTarget of 0, also the default when absent, first tries an ACTION_VIEW intent
        // and falls back to UrlUtils if starting it throws; any other value goes straight to
        // UrlUtils.
        val browserTarget = adData?.browserTarget ?: 0

        val destinationURL = url ?: getDestinationURL()
        if (browserTarget == 0) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(destinationURL))
                // NEW_TASK lets the activity start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (_: Exception) {
                UrlUtils.openUrl(context, destinationURL)
            }
        } else {
            UrlUtils.openUrl(context, destinationURL)
        }
    }

    fun setAdPlayerVisible(visible: Boolean) {
        // The callback runs only if the creative defined it, and the boolean is inlined as true or
        // false.
        val jsCode = """ 
            javascript:(function() {
                if (typeof window.adPlayerVisibilityCallback === 'function') {
                    window.adPlayerVisibilityCallback($visible)
                }
            })()
            """.trimIndent()

        // post queues the evaluation on the view's UI thread.
        post {
            evaluateScript(this, jsCode)
        }
    }

    /**
     * While preventClick is set, returning false skips the web view's own touch handling.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (preventClick) {
            false
        } else {
            super.onInterceptTouchEvent(event)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (preventClick) {
            false
        } else {
            super.onTouchEvent(event)
        }
    }
}
