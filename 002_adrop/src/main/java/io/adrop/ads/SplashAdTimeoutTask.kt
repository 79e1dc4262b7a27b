package io.adrop.ads

import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask

/**
 * SplashAdTimeoutTask — 스플래시 광고 노출 타임아웃 핸들러
 */
internal class SplashAdTimeoutTask(
    private val activity: AdropSplashAdActivity,
    private val txId: String,
) : TimerTask() {
    override fun run() {
        // Runs once: exits if the activity is ending or impressed is set, then sets it.
        if (activity.isFinishing || activity.isDestroyed || activity.impressed) return
        activity.impressed = true

        val loader = activity.adLoader
        // loading is set before launch, so one loader gets one impression request.
        if (loader != null && !loader.loading) {
            loader.loading = true
            val sdk = AdropSdk.getInstance()
            sdk.scope.launch(ImpressionRecorder(sdk, txId, loader))
        }
        AdropSplashAdActivity.dispatchEventWithDefaults(activity, AdEventType.AD_IMPR)
    }
}
