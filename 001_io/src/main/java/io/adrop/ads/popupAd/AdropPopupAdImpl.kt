/*
 * Loads popup ads for one unit, builds them into display models with preloaded web views, launches
 * the popup activity and turns its results back into metrics and listener callbacks. The flow runs
 * from load to handleLoadResult to buildPopupAds on the UI executor. It then goes through show,
 * which passes this object as the activity's ResultReceiver, and ends in onReceiveResult. Listener
 * callbacks are posted to the UI executor through reportMetric. Server metrics are sent from the
 * background executor. The parent ad and the context are held weakly, so callbacks quietly stop
 * once either is collected.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap

/**
 * Extends ResultReceiver on a main-looper Handler, so results sent back by the popup activity
 * arrive in onReceiveResult on the main thread.
 */
internal class AdropPopupAdImpl(
    private val contextRef: WeakReference<Context>,
    private val unitId: String,
    parentRef: WeakReference<AdropPopupAd>
): ResultReceiver(Handler(Looper.getMainLooper())) {

    private val adRef: WeakReference<AdropPopupAd> = parentRef
    private val popupAd: AdropPopupAd?
        get() = adRef.get()
    private val popupAdListener: AdropPopupAdListener?
        get() = popupAd?.popupAdListener

    /**
     * A concurrent map because entries are written from the background coroutine that reports
     * clicks. They are read on the main thread.
     */
    private val clickedAds: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    /**
     * Tracks which tx ids have already produced an impression, so each is reported once per
     * instance.
     */
    private val impressedAds: HashMap<String, Boolean> = hashMapOf()
    /**
     * Tracks the tx ids for which a today-off action has been reported, so it is reported once per
     * instance.
     */
    private val todayOffAds: HashMap<String, Boolean> = hashMapOf()
    var hasShown: Boolean = false
    /**
     * Cleared when loading ends in failure, in an empty result, in the hide-for-today case or in a
     * web view load callback.
     */
    var pending = false
    var ads = listOf<PopupAd>()
    var sanitizedTxId = ""
    /**
     * Set by selectAd from the ad matching the last tx id received from the activity.
     */
    var clickUrl: String? = null
    /**
     * A value of 0 opens the click URL through an ACTION_VIEW intent; any other value goes
     * straight to UrlUtils.openUrl.
     */
    var browserTarget: Int = 0
    var txId = ""
    var campaignId = ""
    companion object

    private fun buildPopupAds(
        ads: List<RequestAdsQuery.RequestAd?>,
        ad: AdropPopupAdImpl,
        adrop: AdropInternal
    ) {
        // Skip campaigns the user hid for today
        val selectedAds = ads.filter { ad ->
            val sp = adrop.config.preferences
            val cpId = ad?.cpId
            val timeKey = "${unitId}_${cpId}"
            val neverShowAgain = sp.sharedPreferences.getLong("adrop_popup_ad_never_show_campaign_again_today$timeKey", 0L)
            val now = System.currentTimeMillis()
            // An ad is dropped when the stored time's year, month and day-of-year are each at
            // least today's. Saved earlier today, all three match and the ad is hidden. Saved
            // yesterday, day-of-year is one lower and the ad stays. The default 0L falls in 1970,
            // so its year is lower and the ad stays.
            !(Calendar.getInstance().apply {
                timeInMillis = neverShowAgain
            }[Calendar.YEAR] >= (Calendar.getInstance().apply {
                timeInMillis = now
            })[Calendar.YEAR] && Calendar.getInstance().apply {
                timeInMillis = neverShowAgain
            }[Calendar.MONTH] >= (Calendar.getInstance().apply {
                timeInMillis = now
            })[Calendar.MONTH] && Calendar.getInstance().apply {
                timeInMillis = neverShowAgain
            }[Calendar.DAY_OF_YEAR] >= (Calendar.getInstance().apply {
                timeInMillis = now
            })[Calendar.DAY_OF_YEAR])
        }

        // The cap comes only from the first remaining ad's limit. With 5 ads and a limit of 3,
        // takeCount is 3; with a limit of 8 it is 5. A null limit keeps all of them.
        val limit = selectedAds.firstOrNull()?.limit
        val takeCount = if (!selectedAds.isNullOrEmpty() && limit != null) {
            val intLimit = (limit).toInt()
            if (selectedAds.size > intLimit) intLimit else selectedAds.size;
        } else null
        val final = if(takeCount != null) {
            selectedAds.take(takeCount)
        } else {
            selectedAds
        }

        this@AdropPopupAdImpl.ads = final.map {
            this@AdropPopupAdImpl.contextRef.get()?.let { ctx ->
                val adID = it?.id ?: ""
                // The player script is read once per ad. If it is found, it is injected before
                // </head>, and the external player script tag for the same version is removed, so
                // the player is not loaded twice.
                val adPlayerScript = AdPlayerScriptManager.readScript(
                    adrop.application, adrop.config.playerVersion
                ) ?: ""
                val script = if (adPlayerScript.isNotEmpty()) {
                    "<script>$adPlayerScript</script>"
                } else ""
                val creative = (it?.creative ?: "").replace("</head>", "$script</head>").let {
                    if (script.isNotEmpty()) {
                        val version = adrop.config.playerVersion
                        it.replace("<script src='https://cdn.jsdelivr.net/gh/example-org/dist@${version}/ad-player.bundled.min.js'></script>", "")
                    } else it
                }
                // A web view is created and preloaded under the ad id only while the context is
                // alive. The PopupAd model below is built either way.
                val webView = AdropPopupWebView(ctx, null)
                AdropWebViewManager.loadWebview(
                    adID,
                    webView,
                    creative
                ) { errCode ->
                    pending = false
                    val success = contextRef.get() != null && errCode == null
                    if (!success) {
                        AdropWebViewManager.scheduleDestroy(adID)
                    }
                    // Only the first ad's load decides whether the listener hears VALID or
                    // INVALID. Results for later ads only clean up their own web views.
                    if (final.first()?.id == adID) {
                        val metricCode = if (success) AdropMetricCode.VALID else AdropMetricCode.INVALID
                        reportMetric(metricCode, errCode)
                    }
                }
            }
            PopupAd(
                id = it?.id ?: "",
                creative = it?.creative ?: "",
                format = AdUnitFormat.values().getOrNull(it?.format ?: 5) ?: AdUnitFormat.NULL,
                callToAction = it?.callToAction ?: PopupAd.PopupAdDefaults.defaultCallToAction,
                destinationUrl = it?.destinationURL ?: "",
                creativeWidth = it?.creativeSize?.w ?: .0,
                creativeHeight = it?.creativeSize?.h ?: .0,
                popupOptions = it?.popupOptions?.let { options ->
                    val popupType = PopupType.fromOrdinal(options.type);
                    // An unknown template value falls back to DEFAULT. Absent options take these
                    // defaults: hide-for-today on, per-ad hide off, dim tap to close on, dim
                    // opacity 80.
                    val template = PopupTemplate.values().find { entry -> entry.value == options.template } ?: PopupTemplate.DEFAULT
                    val position = PopupCloseButtonPosition.fromOrdinal(options.closeButtonPosition)
                    val allowHideForToday = options.useHideForToday ?: true;
                    val allowTodayOffForThisAd = options.useHideThisAdForToday ?: false;
                    val allowToDimTapToClose = options.useDimTapToClose ?: true;
                    val backgroundDimOpacity = options.backgroundDimOpacity ?: 80;
                    PopupOptions(
                        popupType,
                        template,
                        position,
                        allowHideForToday,
                        allowTodayOffForThisAd,
                        allowToDimTapToClose,
                        backgroundDimOpacity
                    )
                },
                cpId = it?.cpId,
                browserTarget = it?.browserTarget ?: 0
            )
        }

        // This is reached when every ad was hidden for today or the list was empty. The failure
        // reported is ERROR_CODE_AD_EMPTY rather than the server's error.
        if (this@AdropPopupAdImpl.ads.isEmpty()) {
            reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
            this@AdropPopupAdImpl.pending = false
            return
        }
    }

    private fun notifyListener(
        metric: AdropMetricCode,
        ad: AdropPopupAdImpl,
        error: AdropErrorCode?
    ) {
        // Maps each metric to one listener callback. AD_TRY, AD_TODAY_OFF and AD_RESERVED have no
        // callback. The POPUP_* metrics go to the close listener instead of the ad listener.
        // Nothing is called once the parent ad is collected.
        when (metric) {
            AdropMetricCode.VALID -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdReceived(popupAd)
            }

            AdropMetricCode.INVALID -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdFailedToReceive(
                    popupAd,
                    error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                )
            }

            AdropMetricCode.AD_IMPR -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdImpression(popupAd)
            }

            AdropMetricCode.AD_TRY -> Unit
            AdropMetricCode.AD_CLICK -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdClicked(popupAd)
            }

            AdropMetricCode.AD_TODAY_OFF -> Unit

            AdropMetricCode.OPEN -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdDidPresentFullScreen(popupAd)
            }

            AdropMetricCode.OPEN_INVALID -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdFailedToShowFullScreen(
                    popupAd,
                    error ?: AdropErrorCode.ERROR_CODE_INTERNAL
                )
            }

            AdropMetricCode.CLOSE -> ad.popupAd?.let { popupAd ->
                ad.popupAdListener?.onAdDidDismissFullScreen(popupAd)
            }

            AdropMetricCode.AD_RESERVED -> Unit
            AdropMetricCode.POPUP_CLOSE -> ad.popupAd?.let { popupAd ->
                ad.popupAd?.closeListener?.onClosed(popupAd)
            }

            AdropMetricCode.POPUP_DIM -> ad.popupAd?.let { popupAd ->
                ad.popupAd?.closeListener?.onDimClicked(popupAd)
            }

            AdropMetricCode.POPUP_TODAY_OFF -> ad.popupAd?.let { popupAd ->
                ad.popupAd?.closeListener?.onTodayOffClicked(popupAd)
            }
        }
    }

    fun handleLoadResult(ads: List<RequestAdsQuery.RequestAd?>?, errorCode: AdropErrorCode?) {
        // Fails early on a server error or an empty list. Building is posted to the UI executor
        // because it creates WebViews.
        if (errorCode != null || ads.isNullOrEmpty()) {
            reportMetric(AdropMetricCode.INVALID, errorCode)
            pending = false
            return
        }
        val adrop = AdropInternal.getInstance()
        adrop.uiThreadExecutor.execute {
            buildPopupAds(ads, this, adrop)
        }
    }

    /**
     * Every listener notification goes through here, so callbacks always run on the UI executor
     * whatever thread reported them.
     */
    fun reportMetric(metric: AdropMetricCode, error: AdropErrorCode?) {
        val adrop = AdropInternal.getInstance()
        adrop.uiThreadExecutor.execute {
            notifyListener(metric, this, error)
        }
    }

    fun show(activity: Activity) {
        // This object travels as a Parcelable extra, so the activity can send action results back.
        // The ads go as a Parcelable list, and colors come from the parent ad, null if it is gone.
        val intent = Intent(activity, AdropPopupAdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("popup_ad_result_receiver", this@AdropPopupAdImpl)
            putExtra("popup_ad_unit_id", unitId)
            putExtra("popup_ad_bg_color", popupAd?.backgroundColor)
            putExtra("popup_ad_close_color", popupAd?.closeTextColor)
            putExtra("popup_ad_hide_for_today_color", popupAd?.hideForTodayTextColor)
            putExtra("popup_ad_cta_color", popupAd?.ctaTextColor)
            putParcelableArrayListExtra("popup_ad_creatives", ArrayList(ads))
        }
        activity.startActivity(intent)
    }
    fun selectAd(txId: String?) {
        // If no ad matches, the click URL becomes empty and the browser target becomes 0. The tx
        // id is still stored.
        val ad = ads.firstOrNull { i -> i.id == txId }
        clickUrl = ad?.destinationUrl ?: ""
        browserTarget = ad?.browserTarget ?: 0
        sanitizedTxId = StringUtils.extractSuffix(txId)
        this@AdropPopupAdImpl.txId = txId ?: ""
        campaignId = StringUtils.getAfterColon(ad?.cpId)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Only result code 1004 is handled. The action number in the bundle picks the case.
        if (resultCode == 1004) {
            val action = resultData?.getInt("Adrop_popup_Ad_Action")
            when (action) {
                4000 -> {
                    val txId = resultData?.getString("popup_ad_tx_id")
                    selectAd(txId);
                    // A null tx id or one already impressed stops here. selectAd above has still
                    // updated the click state.
                    if (txId == null || impressedAds[txId] == true) return
                    impressedAds[txId] = true
                    val adrop = AdropInternal.getInstance()
                    adrop.backgroundThreadExecutor.launch {
                        adrop.api.reportMetric(AdropMetricCode.AD_IMPR, txId, unitId)
                    }
                    reportMetric(AdropMetricCode.AD_IMPR, null)
                }
                4001 -> {
                    val txId = resultData?.getString("popup_ad_tx_id")
                    selectAd(txId);
                    if (txId == null) return

                    val adrop = AdropInternal.getInstance()

                    // Click handling
                    if (if (popupAd != null) popupAd?.useCustomClick != true else popupAd?.handleAdClickCustom != true) {
                        val useBrowser = this.browserTarget == 0
                        contextRef.get()?.let { ctx ->
                            val url = clickUrl ?: ""
                            if (useBrowser) {
                                // If no app can take the ACTION_VIEW intent, the exception falls
                                // back to UrlUtils.openUrl.
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    ctx.startActivity(intent)
                                } catch (_: Exception) {
                                    UrlUtils.openUrl(ctx, url)
                                }
                            } else {
                                UrlUtils.openUrl(ctx, url)
                            }
                        }
                    }
                    // The URL opens on every click, but reporting stops once a click for this tx
                    // id was recorded as true. The stored value is the API's result, so a report
                    // that returns false lets the next click report again.
                    if (clickedAds[txId] == true) return;
                    adrop.backgroundThreadExecutor.launch {
                        clickedAds[txId] = adrop.api.reportMetric(AdropMetricCode.AD_CLICK, txId, unitId);
                    }
                    // Runs before the background report finishes, so quick repeated clicks can
                    // each notify the listener.
                    reportMetric(AdropMetricCode.AD_CLICK, null)
                }

                4002 -> {
                    reportMetric(AdropMetricCode.CLOSE, null)
                }

                4003 -> {
                    reportMetric(AdropMetricCode.OPEN, null)
                }

                4004 -> {
                    reportMetric(AdropMetricCode.OPEN_INVALID, null)
                }

                // Both today-off actions are handled the same way. Each tx id is reported to the
                // listener and the server once. This handler does not write the preference
                // timestamps.
                4005, 4006 -> {
                    val txId = resultData?.getString("popup_ad_tx_id")
                    if (txId == null || todayOffAds[txId] == true) return
                    todayOffAds[txId] = true
                    reportMetric(AdropMetricCode.POPUP_TODAY_OFF, null)
                    val adrop = AdropInternal.getInstance()
                    adrop.backgroundThreadExecutor.launch {
                        adrop.api.reportMetric(AdropMetricCode.AD_TODAY_OFF, txId, unitId)

                    }
                }

                4007 -> {
                    reportMetric(AdropMetricCode.POPUP_DIM, null)

                }

                4008 -> {
                    reportMetric(AdropMetricCode.POPUP_CLOSE, null)
                }
            }
        }
    }

    suspend fun load(adrop: AdropInternal) {
        // A unit-wide key, separate from the per-campaign keys checked in buildPopupAds. The same
        // day comparison applies.
        val neverShowAgainToday = adrop.config.preferences.sharedPreferences.getLong(
            "adrop_popup_ad_never_show_again_today${this@AdropPopupAdImpl.unitId}", 0L
        )
        val now = System.currentTimeMillis()
        // Stop when the whole unit was hidden for today
        val hideForToday = Calendar.getInstance().apply {
            timeInMillis = neverShowAgainToday
        }[Calendar.YEAR] >= (Calendar.getInstance().apply {
            timeInMillis = now
        })[Calendar.YEAR] && Calendar.getInstance().apply {
            timeInMillis = neverShowAgainToday
        }[Calendar.MONTH] >= (Calendar.getInstance().apply {
            timeInMillis = now
        })[Calendar.MONTH] && Calendar.getInstance().apply {
            timeInMillis = neverShowAgainToday
        }[Calendar.DAY_OF_YEAR] >= (Calendar.getInstance().apply {
            timeInMillis = now
        })[Calendar.DAY_OF_YEAR]
        // When the whole unit is hidden, no request is made and the listener gets
        // ERROR_CODE_AD_HIDE_FOR_TODAY.
        if (hideForToday) {
            this@AdropPopupAdImpl.pending = false
            reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY)
            return
        }
        val response = adrop.api.requestAds(unitId)
        // A missing Apollo response or missing data becomes a null list, which handleLoadResult
        // treats as a failure.
        handleLoadResult(response.apolloResponse?.data?.requestAds, response.errorCode)
    }

    suspend fun tryAd(adrop: AdropInternal) {
        // Sends the literal AD_TRY in place of a tx id. No listener is notified for this metric.
        adrop.api.reportMetric(AdropMetricCode.AD_TRY, "AD_TRY", unitId)
    }

}
