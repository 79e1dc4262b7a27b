/*
 * Connects a popup ad to the full-screen activity that shows it and turns the activity's reports
 * back into listener callbacks. handleLoadResult filters, caps and preloads the server's ads on
 * the SDK executor and stores them in creatives, which showPopup then copies into the launch
 * intent, so loading has to finish before showing. The activity sends action codes back through
 * onReceiveResult on the main looper. Each action first sets the current-creative fields through
 * selectCreative and is then forwarded by postEvent and dispatchEvent. The per-txId maps keep
 * impressions and today-off reports from repeating for the same transaction.
 */
package io.adrop.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.popupAd.AdropPopupAdListener
import java.lang.ref.WeakReference
import java.util.Calendar

class PopupAdReceiver(context: Context?, val unitId: String, ad: AdropPopupAd) : ResultReceiver(Handler(Looper.getMainLooper())) {

    companion object {
        var instanceCount = 0

        /**
         * Returns silently once the ad has been collected, and fires nothing if no listener is
         * set. INVALID falls back to NO_FILL and OPEN_INVALID to INTERNAL when no code is given.
         * The three POPUP_ events go to the ad's closeListener instead of popupAdListener.
         */
        fun dispatchEvent(eventType: AdEventType, receiver: PopupAdReceiver, code: AdropErrorCode?) {
            val popupAd = receiver.popupAdRef.get() ?: return
            val listener = receiver.resolveListener()

            // AD_TRY and AD_TODAY_OFF fire nothing.
            when (eventType) {
                AdEventType.VALID -> listener?.onAdReceived(popupAd)
                AdEventType.INVALID -> listener?.onAdFailedToReceive(popupAd, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEventType.CLOSE -> listener?.onAdDidDismissFullScreen(popupAd)
                AdEventType.OPEN -> listener?.onAdDidPresentFullScreen(popupAd)
                AdEventType.OPEN_INVALID -> listener?.onAdFailedToShowFullScreen(popupAd, code ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdEventType.AD_IMPR -> listener?.onAdImpression(popupAd)
                AdEventType.AD_CLICK -> listener?.onAdClicked(popupAd)
                AdEventType.AD_VIDEO_START -> listener?.onAdVideoStart(popupAd)
                AdEventType.AD_VIDEO_END -> listener?.onAdVideoEnd(popupAd)
                AdEventType.POPUP_CLOSE -> receiver.popupAdRef.get()?.closeListener?.onClosed(popupAd)
                AdEventType.POPUP_DIM -> receiver.popupAdRef.get()?.closeListener?.onDimClicked(popupAd)
                AdEventType.POPUP_TODAY_OFF -> receiver.popupAdRef.get()?.closeListener?.onTodayOffClicked(popupAd)
                else -> { }
            }
        }
    }

    /**
     * Both references are weak, so each use must handle null, and once the ad is gone every event
     * is dropped.
     */
    val contextRef: WeakReference<Context?> = WeakReference(context)
    val popupAdRef = WeakReference(ad)

    /**
     * Keyed by txId; a true value means that action was already handled for the transaction.
     */
    val clickedAds: HashMap<String, Boolean> = HashMap()
    val imprintedAds: HashMap<String, Boolean> = HashMap()
    val todayOffAds: HashMap<String, Boolean> = HashMap()

    var hasShown: Boolean = false
    var loading: Boolean = false
    var creatives: List<PopupAd> = listOf()

    /**
     * Describes the creative last picked by selectCreative and is overwritten on every impression
     * and click; the tracker jobs are given this receiver.
     */
    var creativeId: String = ""
    var landingUrl: String? = null
    var browserTarget: Int = 0
    var txId: String = ""
    var campaignId: String = ""
    var adType: String = "display"
    var campaignStartTime: Long? = null
    var campaignEndTime: Long? = null

    /**
     * Any result code other than 1004 is ignored; the action itself comes from the bundle's int
     * extra.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode != 1004) return

        when (resultData?.getInt("Adrop_popup_Ad_Action")) {
            4003 -> postEvent(AdEventType.OPEN, null)
            4002 -> postEvent(AdEventType.CLOSE, null)
            4004 -> postEvent(AdEventType.OPEN_INVALID, null)
            4000 -> {
                val txId = resultData?.getString("popup_ad_tx_id")
                // Runs before tracking so the creative fields describe this transaction and not
                // the previous one.
                selectCreative(txId)
                // Only the first impression for a txId is tracked and reported; a null txId
                // reports nothing.
                if (txId != null && imprintedAds[txId] != true) {
                    imprintedAds[txId] = true
                    val sdk = AdropSdk.getInstance()
                    sdk.scope.launch(AdImpressionTracker(sdk, txId, this))
                    postEvent(AdEventType.AD_IMPR, null)
                }
            }
            4001 -> {
                val txId = resultData?.getString("popup_ad_tx_id")
                selectCreative(txId)
                if (txId != null) {
                    val sdk = AdropSdk.getInstance()
                    // Takes the first non-null of the two flags and treats a collected ad as not
                    // handled, so the receiver opens the landing URL itself.
                    val handled = popupAdRef.get()?.useCustomClick ?: popupAdRef.get()?.handleAdClickCustom ?: false
                    if (!handled) {
                        // A browserTarget of 0 opens the external browser, and any other value
                        // opens a custom tab.
                        val openInBrowser = browserTarget == 0
                        contextRef.get()?.let { ctx ->
                            val url = landingUrl ?: ""
                            if (openInBrowser) {
                                UrlOpener.open(ctx, url)
                            } else {
                                UrlOpener.openCustomTab(ctx, url)
                            }
                        }
                    }
                    // Navigation happens on every click, but the click is recorded and reported
                    // only while clickedAds holds no true value for the txId.
                    if (clickedAds[txId] != true) {
                        sdk.scope.launch(AdClickRecorder(sdk, txId, this))
                        postEvent(AdEventType.AD_CLICK, null)
                    }
                }
            }
            // Codes 4005 and 4006 both lead to the same once-per-transaction today-off handling.
            4005 -> markTodayOff(resultData?.getString("popup_ad_tx_id"))
            4006 -> markTodayOff(resultData?.getString("popup_ad_tx_id"))
            4007 -> postEvent(AdEventType.POPUP_DIM, null)
            4008 -> postEvent(AdEventType.POPUP_CLOSE, null)
            4009 -> postEvent(AdEventType.AD_VIDEO_START, null)
            4010 -> postEvent(AdEventType.AD_VIDEO_END, null)
        }
    }

    fun resolveListener(): AdropPopupAdListener? {
        val popupAd = popupAdRef.get() ?: return null
        return popupAd.popupAdListener
    }

    /**
     * An error code or an empty list ends loading at once with INVALID; otherwise the work moves
     * onto the SDK executor.
     */
    fun handleLoadResult(ads: List<RequestAdsQuery.RequestAd?>?, code: AdropErrorCode?) {
        if (code != null || ads.isNullOrEmpty()) {
            postEvent(AdEventType.INVALID, code)
            loading = false
            return
        }

        val sdk = AdropSdk.getInstance()
        sdk.executor.execute {
            // Drop campaigns that were hidden for today
            var selectedAds: List<RequestAdsQuery.RequestAd?> = ads.filter { adItem ->
                val hiddenAt = sdk.inventory.prefs.prefs.getLong(
                    "adrop_popup_ad_never_show_campaign_again_today" + "${unitId}_${adItem?.cpId}", 0L
                )
                // The ad is dropped only when the stored year, month and day-of-year are each at
                // least the current ones. Hidden earlier today, all three are equal, so the ad is
                // dropped. A missing key reads 0L, a 1970 date, so the ad is kept.
                val now = System.currentTimeMillis()
                val hidden = Calendar.getInstance().apply { timeInMillis = hiddenAt }
                val current = Calendar.getInstance().apply { timeInMillis = now }
                !(hidden.get(Calendar.YEAR) >= current.get(Calendar.YEAR) &&
                    hidden.get(Calendar.MONTH) >= current.get(Calendar.MONTH) &&
                    hidden.get(Calendar.DAY_OF_YEAR) >= current.get(Calendar.DAY_OF_YEAR))
            }

            // The first ad's limit caps the whole list, so a limit of 2 with 5 ads keeps the first
            // 2.
            val limit = selectedAds.firstOrNull()?.limit
            if (limit != null) {
                val limitCount = limit.toInt()
                if (selectedAds.size > limitCount) {
                    selectedAds = selectedAds.take(limitCount)
                }
            }

            // Every selected ad becomes a PopupAd, but its WebView is preloaded only while the
            // context is still alive.
            val results = selectedAds.map { adItem ->
                val ctx = contextRef.get()
                val adId = adItem?.id ?: ""
                val creativeHtml = adItem?.creative ?: ""

                if (ctx != null) {
                    val playerScript = AdPlayerManager.readPlayerScript(
                        sdk.getContext(), sdk.inventory.playerVersion
                    ) ?: ""
                    // The bundled player script is inlined before </head>, and only when it exists
                    // are the external ad-player script tags removed, so the player is not loaded
                    // twice.
                    val scriptTag = if (playerScript.isNotEmpty()) "<script>$playerScript</script>" else ""
                    val injectedHtml = creativeHtml.replace("</head>", "$scriptTag</head>")
                        .let { html -> if (scriptTag.isNotEmpty())
                            html.replace(
                                Regex("""<script\s+[^>]*ad-player\.bundled\.min\.js[^>]*>\s*</script>"""),
                                ""
                            ) else html }
                    WebViewRegistry.loadHtml(
                        adId, DefaultAdViewContainer(ctx), injectedHtml,
                        callback = RequestAdsResultCallback(this, adId, selectedAds)
                    )
                }

                // Enum fields are mapped by ordinal, with a fallback when the index is out of
                // range; the template is instead matched on its value. A missing format uses index
                // 5.
                PopupAd(
                    id = adId,
                    creative = creativeHtml,
                    format = AdFormat.values().getOrElse(adItem?.format ?: 5) { AdFormat.NULL },
                    callToAction = adItem?.callToAction ?: "view_details",
                    destinationURL = adItem?.destinationURL ?: "",
                    width = adItem?.creativeSize?.w ?: 0.0,
                    height = adItem?.creativeSize?.h ?: 0.0,
                    options = adItem?.popupOptions?.let { opts ->
                        PopupOptions(
                            type = PopupPosition.values().getOrElse(opts.type ?: 0) { PopupPosition.POPUP_BOTTOM },
                            template = PopupTemplate.values().firstOrNull { it.value == opts.template } ?: PopupTemplate.PERFORMANCE,
                            closeButtonPosition = CloseButtonPosition.values().getOrElse(opts.closeButtonPosition ?: 0) { CloseButtonPosition.INSIDE_BOTTOM },
                            useHideForToday = opts.useHideForToday ?: true,
                            useHideThisAdForToday = opts.useHideThisAdForToday ?: false,
                            useDimTapToClose = opts.useDimTapToClose ?: true,
                            backgroundDimOpacity = opts.backgroundDimOpacity ?: 80
                        )
                    },
                    cpId = adItem?.cpId,
                    browserTarget = adItem?.browserTarget ?: 0,
                    type = adItem?.type,
                    campaignStartTime = parseLong(adItem?.campaignStartTime),
                    campaignEndTime = parseLong(adItem?.campaignEndTime)
                )
            }

            // An empty result replaces creatives and ends loading with AD_EMPTY.
            this.creatives = results
            if (results.isEmpty()) {
                this.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
                this.loading = false
            }
        }
    }

    /**
     * Moves listener dispatch onto the SDK executor instead of the caller's thread, so callbacks
     * arrive asynchronously.
     */
    fun postEvent(eventType: AdEventType, code: AdropErrorCode?) {
        AdropSdk.getInstance().executor.execute {
            dispatchEvent(eventType, this, code)
        }
    }

    /**
     * The receiver parcels itself into the intent so the activity can report back. The creatives
     * are copied as they are at call time, and the color extras are null if the ad has been
     * collected.
     */
    fun showPopup(activity: Activity) {
        val intent = Intent(activity, AdropPopupAdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("popup_ad_result_receiver", this@PopupAdReceiver)
            putExtra("popup_ad_unit_id", unitId)
            putExtra("popup_ad_bg_color", popupAdRef.get()?.backgroundColor)
            putExtra("popup_ad_close_color", popupAdRef.get()?.closeTextColor)
            putExtra("popup_ad_hide_for_today_color", popupAdRef.get()?.hideForTodayTextColor)
            putExtra("popup_ad_cta_color", popupAdRef.get()?.ctaTextColor)
            putParcelableArrayListExtra("popup_ad_creatives", ArrayList(creatives))
        }
        activity.startActivity(intent)
    }

    /**
     * Matches a creative whose id equals txId; with no match the URL is empty, the target is 0 and
     * the campaign fields are null. For txId "a:b_c", creativeId becomes "c", and it is empty when
     * there is no "_" after the last colon. For a campaign id "x:y", campaignId is "y".
     */
    fun selectCreative(txId: String?) {
        val selected = creatives.firstOrNull { it.id == txId }
        landingUrl = selected?.destinationURL ?: ""
        browserTarget = selected?.browserTarget ?: 0
        creativeId = txId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        this.txId = txId ?: ""
        campaignId = selected?.cpId?.substringAfter(":") ?: ""
        // Without an explicit type, the creative's markup decides between video and display.
        adType = selected?.type ?: run {
            if (AdPlayerManager.containsVideoMarkup(selected?.creative)) "video" else "display"
        }
        campaignStartTime = selected?.campaignStartTime
        campaignEndTime = selected?.campaignEndTime
    }

    /**
     * Each txId is handled once: the event is posted before the recorder job starts.
     */
    fun markTodayOff(txId: String?) {
        if (txId == null || todayOffAds[txId] == true) return
        todayOffAds[txId] = true
        postEvent(AdEventType.POPUP_TODAY_OFF, null)
        val sdk = AdropSdk.getInstance()
        sdk.scope.launch(AdTodayOffRecorder(sdk, txId, this))
    }
}
