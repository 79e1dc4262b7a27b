/*
 * Loads a rewarded ad for one unit id and reports how it went. The request runs on a background
 * thread, its HTML creative is preloaded into a web view on the UI thread and, if the creative
 * names a video source, a paused ExoPlayer view is cached under the ad id. The parent ad and the
 * context are held weakly, and listener callbacks are dropped once either is gone. show hands this
 * object to AdropRewardedAdActivity as a ResultReceiver, and results coming back are turned into
 * metric reports, reward callbacks and URL opening by their action value. requestAd is only set by
 * a successful load, and show, click and impression handling all read it.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference

/**
 * Handing the main-looper Handler to ResultReceiver makes onReceiveResult run on the main thread,
 * whichever thread sends the result.
 */
internal class AdropRewardedAdImpl internal constructor(
    private val contextRef: WeakReference<Context?>,
    val unitId: String,
    private val parentRef: WeakReference<AdropRewardedAd>
): ResultReceiver(Handler(Looper.getMainLooper())) {

    /**
     * Set to the loaded ad only when load validates it, and cleared when validation fails; it
     * stays null until a load has finished.
     */
    var requestAd: RequestAdQuery.RequestAd? = null

    var rewardCallback: ((type: Int, amount: Int) -> Unit)? = null

    private fun getRewardedAd(): AdropRewardedAd? {
        return parentRef.get()
    }

    /**
     * Read through parentRef on every access, so it follows listener changes on the parent and is
     * null once the parent has been collected.
     */
    private val listener: AdropRewardedAdListener?
        get() {
            return getRewardedAd()?.rewardedAdListener
        }

    private var hasShown: Boolean = false
    /**
     * Cleared when load ends, either on a request error or once the web view load reports back.
     */
    private var loading: Boolean = false
    /**
     * Guards AD_CLICK reporting. After the server report returns, this field holds its result, so
     * a report that returns false lets a later tap report again.
     */
    private var clickTracked: Boolean = false

    /**
     * Only result code 1003 is handled. Bundle.getInt returns 0 for a missing key, so a result
     * without an action matches no branch and is ignored.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == 1003) {
            val action: Int? = resultData?.let { bundle ->
                bundle.getInt("adrop_rewarded_action")
            }
            if (action == 3005) {
                val rewardType: Int? = resultData?.let { bundle ->
                    bundle.getInt("adrop_rewarded_earn_type")
                }
                val rewardAmount: Int? = resultData?.let { bundle ->
                    bundle.getInt("adrop_rewarded_earn_amount")
                }
                // Missing reward keys read as 0, so the callback receives 0 rather than failing.
                rewardCallback?.invoke(rewardType!!, rewardAmount!!)
            } else if (action == 3004) {
                reportMetric(AdropMetricCode.OPEN_INVALID, null)
            } else if (action == 3003) {
                reportMetric(AdropMetricCode.OPEN, null)
            } else if (action == 3002) {
                reportMetric(AdropMetricCode.CLOSE, null)
            } else if (action == 3001) {
                // A missing URL becomes the empty string before it is opened.
                val url: String = resultData?.let { bundle ->
                    bundle.getString("adrop_rewarded_open_url")
                }.orEmpty()
                val txId = requestAd?.id
                val isValidTxId = txId != null
                // Clicks count only when a loaded ad has an id; without one, nothing is opened and
                // nothing is reported.
                if (isValidTxId) {
                    contextRef.get()?.let {
                        // A browserTarget of null or 0 opens the URL with ACTION_VIEW first; any
                        // other value goes straight to UrlUtils.openUrl.
                        val isInAppOpen = (requestAd?.browserTarget ?: 0) == 0
                        if (isInAppOpen) {
                            try {
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                                // NEW_TASK is needed because the stored context need not be an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                it.startActivity(intent)
                            } catch (e: Exception) {
                                // If startActivity throws, for example because no app handles the
                                // URL, opening falls back to UrlUtils.
                                UrlUtils.openUrl(it, url)
                            }
                        } else {
                            UrlUtils.openUrl(it, url)
                        }
                    }
                    if (!clickTracked) {
                        // Set at once, so taps while the report is pending are not reported again.
                        clickTracked = true
                        val adrop = AdropInternal.getInstance()
                        adrop.backgroundThreadExecutor {
                            clickTracked =
                                adrop.api.reportMetric(AdropMetricCode.AD_CLICK, txId!!, unitId)
                        }
                        // The listener is told about the click at once, without waiting for the
                        // server report.
                        reportMetric(AdropMetricCode.AD_CLICK, null)
                    }
                }
            } else if (action == 3000) {
                // Each impression result with a loaded id is sent to the server and to the
                // listener, with no guard against repeats.
                val id = requestAd?.id
                if (id != null) {
                    AdropInternal.getInstance().apply {
                        backgroundThreadExecutor {
                            this.api.reportMetric(AdropMetricCode.AD_IMPR, id, unitId)
                        }
                    }
                    reportMetric(AdropMetricCode.AD_IMPR, null)
                }
            }
        }
    }

    /**
     * Forwards a metric to the matching listener callback on the UI thread and does not contact
     * the server. INVALID falls back to ERROR_CODE_AD_NO_FILL and OPEN_INVALID to
     * ERROR_CODE_INTERNAL when no error code is given, and unmapped codes do nothing.
     */
    private fun reportMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) {
        with(AdropInternal.getInstance()) {
            this.uiThreadExecutor.execute {
                when (metricCode) {
                    AdropMetricCode.VALID -> {
                        getRewardedAd()?.let {
                            listener?.onAdReceived(it)
                        }
                    }
                    AdropMetricCode.INVALID -> {
                        getRewardedAd()?.let {
                            listener?.onAdFailedToReceive(it, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                        }
                    }
                    AdropMetricCode.AD_CLICK -> {
                        getRewardedAd()?.let {
                            listener?.onAdClicked(it)
                        }
                    }
                    AdropMetricCode.CLOSE -> {
                        getRewardedAd()?.let {
                            listener?.onAdDidDismissFullScreen(it)
                        }
                    }
                    AdropMetricCode.OPEN -> {
                        getRewardedAd()?.let {
                            listener?.onAdDidPresentFullScreen(it)
                        }
                    }
                    AdropMetricCode.OPEN_INVALID -> {
                        getRewardedAd()?.let {
                            listener?.onAdFailedToShowFullScreen(it, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                        }
                    }
                    AdropMetricCode.AD_IMPR -> {
                        getRewardedAd()?.let {
                            listener?.onAdImpression(it)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * If no ad has loaded, the creative and transaction id extras are put as null.
     */
    fun show(activity: Activity) {
        val intent = Intent(activity, AdropRewardedAdActivity::class.java)
        // add extra fo result receiver
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // ResultReceiver is Parcelable, which lets this object travel in the intent and receive
        // the activity's results.
        intent.putExtra("rewarded_result_receiver", this)
        intent.putExtra("rewarded_web_data", requestAd?.creative)
        intent.putExtra("rewarded_unit_id", unitId)
        intent.putExtra("rewarded_tx_id", requestAd?.id)
        activity.startActivity(intent)
    }

    /**
     * Sends AD_TRY on a background thread, with the literal "AD_TRY" in the transaction id slot.
     */
    fun tryAd() {
        AdropInternal.getInstance().let { adrop ->
            adrop.backgroundThreadExecutor {
                adrop.api.reportMetric(AdropMetricCode.AD_TRY, "AD_TRY", unitId)
            }
        }
    }

    /**
     * A request error reports INVALID straight away. Otherwise the creative is loaded into a new
     * web view, and its completion callback prepares the video player and then decides between
     * VALID and INVALID.
     */
    fun load() {
        AdropInternal.getInstance().let { adrop ->
            adrop.backgroundThreadExecutor {
                val response = adrop.api.requestAd(unitId, "")
                val errorCode = response.errorCode
                if (errorCode != null) {
                    loading = false
                    reportMetric(AdropMetricCode.INVALID, errorCode)
                    return@backgroundThreadExecutor
                }

                val data = response.response?.data
                val ad = data?.requestAd
                // A missing id or creative becomes an empty string, so the steps below work on
                // empty values instead of null.
                val id = ad?.id.orEmpty()
                val creative = ad?.creative.orEmpty()
                val dataSource = UrlUtils.getSourceSrc(creative)
                // If the context has already been collected, no web view is loaded and the
                // listener hears nothing.
                contextRef.get()?.let { context ->
                    adrop.uiThreadExecutor.execute {
                        AdropWebViewManager.loadWebview(
                            id,
                            AdropRewardedAdWebView(context, null),
                            ad?.creative
                        ) { errorCode ->
                            loading = false
                            // If the context is gone by the time the web view finishes, its web
                            // view is scheduled for destruction and no result is reported.
                            if (!isContextAvailable(ad)) return@loadWebview

                            // a video source that cannot be parsed only skips the player setup
                            run preparePlayer@{
                                val playerViews = PlayerViewManager.playerViews
                                // Only one player is built per ad id; an entry already in the map
                                // is kept as it is.
                                if (playerViews[id] == null) {
                                    if (!id.isNullOrEmpty() && dataSource.isNotEmpty()) {
                                        val uri = try {
                                            Uri.parse(dataSource)
                                        } catch (e: Exception) {
                                            return@preparePlayer
                                        }

                                        val player = ExoPlayer.Builder(context).build()
                                        // A source containing ".m3u8" anywhere is played as HLS
                                        // over a default HTTP data source; any other source is set
                                        // as a plain media item.
                                        if (dataSource.contains(".m3u8")) {
                                            val httpDataSourceFactory =
                                                DefaultHttpDataSource.Factory()

                                            val mediaSource =
                                                HlsMediaSource.Factory(httpDataSourceFactory)
                                                    .createMediaSource(MediaItem.fromUri(uri))
                                            player.setMediaSource(mediaSource)
                                        } else {
                                            val mediaItem = MediaItem.Builder()
                                                .setUri(uri)
                                                .build()
                                            player.setMediaItem(mediaItem)
                                        }
                                        player.prepare()
                                        // The player is prepared but left paused, so buffering can
                                        // start before the ad is shown.
                                        player.playWhenReady = false

                                        val exoPlayerView = PlayerView(context)
                                            .apply {
                                                setPlayer(player)
                                                useController = false
                                            }
                                        playerViews.put(id, exoPlayerView)
                                    }
                                }
                            }

                            // The ad format ordinal must match the parent unit's format, which
                            // defaults to REWARDED. For example, a non-empty id with a matching
                            // format and no web view error gives VALID, while an empty id with no
                            // error gives INVALID, reported as ERROR_CODE_AD_NO_FILL.
                            val expectedFormat = getRewardedAd()?.adUnit?.format ?: AdUnitFormat.REWARDED
                            val adValid = ad?.id?.isNotEmpty() == true &&
                                    ad.format == expectedFormat.ordinal &&
                                    errorCode == null
                            if (adValid) {
                                this.requestAd = ad
                                reportMetric(AdropMetricCode.VALID, null)
                            } else {
                                this.requestAd = null
                                reportMetric(AdropMetricCode.INVALID, errorCode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false and schedules the ad's web view for destruction when the weakly held context
     * has been collected.
     */
    private fun isContextAvailable(ad: RequestAdQuery.RequestAd?): Boolean {
        val context = contextRef.get()
        if (context == null) {
            AdropWebViewManager.scheduleDestroy(ad?.id.orEmpty())
            return false
        }
        return true
    }

    companion object

}
