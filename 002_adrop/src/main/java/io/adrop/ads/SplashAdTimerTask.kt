/*
 * Runs on the Timer's background thread. The view's impressed flag makes later runs return early.
 * The request's loading flag keeps a second ImpressionRecorder from launching on the SDK scope.
 * AD_IMPR is posted even when there is no request.
 */
package io.adrop.ads

import io.adrop.ads.splash.AdropSplashAdView
import java.util.TimerTask

/**
 * 타이머가 끝나면 타이머를 멈추고, 아직 처리되지 않았다면 노출(AD_IMPR)을 한 번 기록합니다.
 */
internal class SplashAdTimerTask(
    private val splashView: AdropSplashAdView
) : TimerTask() {

    override fun run() {
        splashView.stopTimer()

        if (splashView.impressed) {
            return
        }
        splashView.impressed = true

        val request = splashView.request
        if (request != null) {
            val txId = splashView.txId
            if (!request.loading) {
                request.loading = true
                val sdk = AdropSdk.getInstance()
                sdk.scope.launch(ImpressionRecorder(sdk, txId, request))
            }
        }

        splashView.postState(AdEventType.AD_IMPR, null)
    }
}
