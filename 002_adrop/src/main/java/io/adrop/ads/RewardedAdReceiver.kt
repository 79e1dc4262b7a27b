/*
 * Bridges a rewarded ad between loading and its full-screen activity: onAdDataReceived checks the
 * returned ad's format, then loadAd and preloadCreative render the creative into a WebView, and
 * the outcome is reported as VALID or INVALID through postEvent. The receiver itself is put into
 * the launch intent, so the activity reports user actions back through onReceiveResult under
 * result code 1003, each tagged with an action number. The caller's context and the ad object are
 * held weakly, and every AdropRewardedAdListener callback is dispatched on the SDK executor
 * through notifyListener, which drops the event once the ad object is gone.
 */
package io.adrop.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import java.lang.ref.WeakReference

/**
 * Because the handler uses the main looper, results sent by the activity are delivered to
 * onReceiveResult on the main thread.
 */
class RewardedAdReceiver(
    context: Context?,
    val unitId: String,
    rewardedAd: AdropRewardedAd,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    /**
     * Weak references keep this receiver, which is handed to the activity, from holding the
     * caller's context or the ad object alive.
     */
    val contextRef = WeakReference(context)
    val rewardedAdRef = WeakReference(rewardedAd)
    /**
     * Captured once at construction and used as a fallback context for opening a click URL after
     * the weak context is cleared.
     */
    val appContext: Context? = contextRef.get()?.applicationContext

    /**
     * While true, hasValidAd returns false, and PlayerPrepareCallback reports VALID only if this
     * is still set.
     */
    var loading = false
    var hasShown = false
    var clickTracked = false
    /**
     * Makes the impression report fire at most once per receiver.
     */
    var impressionTracked = false
    var adData: AdropAdData? = null
    /**
     * Receives earn type and amount from action 3005; nothing is paid out when this is null.
     */
    var rewardListener: ((Int, Int) -> Unit)? = null

    @Volatile var opened = false
    @Volatile var pendingClose = false

    /**
     * A null adData or null ID gives false, as does an empty ID.
     */
    fun hasValidAd(): Boolean =
        !loading && adData?.id?.isNotEmpty() == true

    /**
     * Backfill ads are recognized by their ID prefix; they skip impression and click handling and
     * creative preloading.
     */
    val isBackfill: Boolean
        get() = adData?.id?.startsWith("backfill_") == true

    val rewardedAdListener: AdropRewardedAdListener?
        get() = rewardedAdRef.get()?.rewardedAdListener

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        when (resultCode) {
            // Only result code 1003 is handled; other codes and unknown action numbers are
            // ignored.
            1003 -> {
                val action = resultData?.getInt(ACTION_KEY)
                when (action) {
                    // Impression: reported once and never for backfill; the flag is set before the
                    // ID check, so an impression with a null ID still uses up the one report.
                    3000 -> {
                        if (!isBackfill && !impressionTracked) {
                            impressionTracked = true
                            val txId = adData?.id
                            if (txId != null) {
                                AdropSdk.getInstance().scope.launch(ImpressionTracker(AdropSdk.getInstance(), this, txId))
                                postEvent(AdEventType.AD_IMPR, null)
                            }
                        }
                    }
                    // Close: always posts CLOSE, and if a release was requested through
                    // pendingClose, frees the WebView and video player for the ad ID and clears
                    // adData, so hasValidAd becomes false.
                    3002 -> {
                        opened = false
                        postEvent(AdEventType.CLOSE, null)
                        if (pendingClose) {
                            pendingClose = false
                            val txId = adData?.id
                            if (txId != null) {
                                WebViewRegistry.release(txId)
                                VideoPlayerRegistry.releasePlayerAsync(txId)
                            }
                            adData = null
                        }
                    }
                    // Marks the ad as showing; action 3004 instead reports a failed show, which
                    // notifyListener turns into ERROR_CODE_INTERNAL because no error code is
                    // passed.
                    3003 -> {
                        opened = true
                        postEvent(AdEventType.OPEN, null)
                    }
                    3004 -> {
                        postEvent(AdEventType.OPEN_INVALID, null)
                    }
                    // A null bundle or missing extras give earn type 0 and amount 0.
                    3005 -> {
                        val earnType = resultData?.getInt(REWARD_EARN_TYPE_KEY, 0) ?: 0
                        val earnAmount = resultData?.getInt(REWARD_EARN_AMOUNT_KEY, 0) ?: 0
                        rewardListener?.invoke(earnType, earnAmount)
                    }
                    // Click: opens the URL sent by the activity and then tracks it; backfill ads
                    // and ads without an ID do nothing.
                    3001 -> {
                        val url = resultData?.getString("adrop_rewarded_open_url")
                        if (!isBackfill) {
                            val txId = adData?.id
                            if (txId != null) {
                                val ctx = contextRef.get() ?: appContext
                                if (ctx != null) {
                                    // A browserTarget of 0 or null uses UrlOpener.open, any other
                                    // value a Custom Tab; a missing URL is passed as an empty
                                    // string.
                                    when (adData?.browserTarget ?: 0) {
                                        0 -> UrlOpener.open(ctx, url ?: "")
                                        else -> UrlOpener.openCustomTab(ctx, url ?: "")
                                    }
                                }
                                if (!clickTracked) {
                                    AdropSdk.getInstance().scope.launch(ClickTracker(AdropSdk.getInstance(), this, txId))
                                    postEvent(AdEventType.AD_CLICK, null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty ID reports no-fill and a cleared context reports an internal error; both
     * paths clear loading and adData before returning.
     */
    fun loadAd(adData: AdropAdData) {
        val txId = adData.id?.takeIf { it.isNotEmpty() } ?: run {
            loading = false
            this.adData = null
            postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }
        val ctx = contextRef.get() ?: run {
            loading = false
            this.adData = null
            postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            return
        }
        // Takes the first src of a source tag in the creative; for example, a creative containing
        // source src="v.mp4" yields v.mp4, and no match yields an empty string.
        val videoUrl = VIDEO_SOURCE_REGEX.find(adData.creative ?: "")?.groupValues?.get(1) ?: ""
        // Preloading runs as a task on the SDK executor instead of in the caller.
        AdropSdk.getInstance().executor.execute {
            preloadCreative(ctx, this, txId, adData, videoUrl)
        }
    }

    /**
     * Listeners are called from the SDK executor rather than on the posting thread.
     */
    fun postEvent(eventType: AdEventType, errorCode: AdropErrorCode?) {
        AdropSdk.getInstance().executor.execute {
            notifyListener(eventType, this, errorCode)
        }
    }

    /**
     * Starts the full-screen activity in a new task, passing this receiver so the activity can
     * send actions back; creative and ID come from the current adData and may be null.
     */
    fun launchRewardedActivity(activity: Activity) {
        val intent = Intent(activity, AdropRewardedAdActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("rewarded_result_receiver", this@RewardedAdReceiver)
            putExtra(CREATIVE_KEY, adData?.creative)
            putExtra("rewarded_unit_id", unitId)
            putExtra("rewarded_tx_id", adData?.id)
        }
        activity.startActivity(intent)
    }

    /**
     * Reports VALID once by clearing loading first, so a repeated call, or one after loading was
     * already cleared, does nothing.
     */
    private class PlayerPrepareCallback(
        private val receiver: RewardedAdReceiver,
        private val txId: String,
        private val context: Context,
        private val videoUrl: String,
    ) : () -> Unit {

        override fun invoke() {
            if (!receiver.loading) return
            receiver.loading = false
            receiver.postEvent(AdEventType.VALID, null)
        }
    }

    companion object {
        internal const val ACTION_KEY = "adrop_rewarded_action"
        internal const val CREATIVE_KEY = "rewarded_web_data"
        private val VIDEO_SOURCE_REGEX = Regex("""<source\s+src="([^"]+)"""")
        private const val REWARD_EARN_TYPE_KEY = "adrop_rewarded_earn_type"
        private const val REWARD_EARN_AMOUNT_KEY = "adrop_rewarded_earn_amount"

        /**
         * Accepts adData only with a non-empty ID and a format, defaulting to 0, equal to the
         * ordinal of the unit's format, which falls back to REWARDED if the ad object or its unit
         * is gone; e.g. format 2 against a unit format of ordinal 2 is kept, otherwise INVALID is
         * posted with the given error code, which becomes no-fill when null.
         */
        fun onAdDataReceived(receiver: RewardedAdReceiver, adData: AdropAdData?, errorCode: AdropErrorCode?) {
            val txId = adData?.id
            if (adData != null && txId != null && txId.isNotEmpty()) {
                val format = adData.format ?: 0
                val expectedFormat = receiver.rewardedAdRef.get()?.adUnit?.format ?: AdFormat.REWARDED
                // Only ads of the unit's own format are accepted.
                if (format == expectedFormat.ordinal) {
                    receiver.adData = adData
                    // Backfill ads are ready without preloading the creative.
                    if (receiver.isBackfill) {
                        receiver.loading = false
                        receiver.postEvent(AdEventType.VALID, null)
                        return
                    }
                    // For non-backfill ads nothing is posted here; loadAd and its preload report
                    // the result.
                    receiver.adData?.let { receiver.loadAd(it) }
                    return
                }
            }
            receiver.loading = false
            receiver.adData = null
            receiver.postEvent(AdEventType.INVALID, errorCode)
        }

        /**
         * Refuses a finishing or destroyed activity with an internal error; a non-Activity context
         * skips this check, and otherwise the creative is loaded into a new RewardedWebView
         * registered under the ad ID.
         */
        fun preloadCreative(context: Context, receiver: RewardedAdReceiver, txId: String, adData: AdropAdData, videoUrl: String) {
            val activity = context as? Activity
            if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                receiver.loading = false
                receiver.adData = null
                receiver.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
                return
            }
            WebViewRegistry.loadHtml(txId, RewardedWebView(context), adData.creative, io.adrop.ads.PlayerPrepareCallback(receiver, txId, context, videoUrl))
        }

        /**
         * Events with no listener method are ignored, and nothing is called if the ad object was
         * collected or has no listener set.
         */
        fun notifyListener(eventType: AdEventType, receiver: RewardedAdReceiver, errorCode: AdropErrorCode?) {
            when (eventType) {
                AdEventType.VALID -> receiver.rewardedAdListener?.onAdReceived(receiver.rewardedAdRef.get() ?: return)
                AdEventType.INVALID -> receiver.rewardedAdListener?.onAdFailedToReceive(receiver.rewardedAdRef.get() ?: return, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEventType.AD_IMPR -> receiver.rewardedAdListener?.onAdImpression(receiver.rewardedAdRef.get() ?: return)
                AdEventType.AD_CLICK -> receiver.rewardedAdListener?.onAdClicked(receiver.rewardedAdRef.get() ?: return)
                AdEventType.OPEN -> receiver.rewardedAdListener?.onAdDidPresentFullScreen(receiver.rewardedAdRef.get() ?: return)
                AdEventType.OPEN_INVALID -> receiver.rewardedAdListener?.onAdFailedToShowFullScreen(receiver.rewardedAdRef.get() ?: return, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdEventType.CLOSE -> receiver.rewardedAdListener?.onAdDidDismissFullScreen(receiver.rewardedAdRef.get() ?: return)
                else -> { }
            }
        }
    }

}
