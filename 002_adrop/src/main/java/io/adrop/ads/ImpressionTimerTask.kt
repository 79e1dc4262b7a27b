package io.adrop.ads

import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView
import java.util.TimerTask

/**
 * Impression timer task for a native ad view.
 *
 * If the armed ad is still the loaded ad and no impression has been recorded yet,
 * marks it as recorded and, for non-backfill ads, reports the impression and fires
 * the `AD_IMPR` event. Always stops the view's impression timer and redraws the view.
 */
internal class ImpressionTimerTask(
    private val nativeAd: AdropNativeAd,
    private val armedAdId: String,
    private val nativeAdView: AdropNativeAdView,
) : TimerTask() {
    override fun run() {
        val ctl = nativeAd.controller
        val adData = ctl.adData
        val adId = adData?.id
        // Fires at most once per loaded ad. impressionRecorded is set once it is recorded, and a
        // timer armed for an earlier ad id is ignored.
        if (!ctl.impressionRecorded && adData != null && adId != null && armedAdId == adId) {
            if (ctl.isBackfill()) {
                ctl.impressionRecorded = true
            } else {
                ctl.impressionRecorded = true
                val sdk = AdropSdk.getInstance()
                sdk.scope.launch(ImpressionReporter(sdk, adId, ctl))
                ctl.dispatchEvent(AdEventType.AD_IMPR, null)
            }
        }
        // This runs on every path, so a stale or already-recorded timer is still stopped.
        nativeAdView.stopImpressionTimer()
        // run() executes on the Timer thread, so view updates are posted to the view's thread.
        nativeAdView.post {
            nativeAdView.invalidate()
            nativeAdView.requestLayout()
        }
    }
}
