/*
 * Follows the splash ad screen through application-wide activity lifecycle callbacks and passes
 * its metrics to a listener on the UI thread. When a splash activity is created, its unit and
 * creative ids are copied, its metricCallback is routed into postMetric, and shouldClose may close
 * it at once. Only activities created after this object registers its callbacks are tracked.
 */
package io.adrop.ads.splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.AdropInternal
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode

/**
 * shouldClose runs once for each created splash activity, after the metric callback is set, so a
 * close it triggers still reports its metrics.
 */
class AdropSplashAd(
    application: Application, shouldClose: ((AdropSplashAd) -> Boolean)? = null
) {
    var unitId: String = ""
        private set
    var creativeId: String = ""
        private set
    var isClosed: Boolean = false
        private set

    private var activity: AdropSplashAdActivity? = null
    var splashAdListener: AdropSplashAdListener? = null

    /**
     * Listener calls are queued on the UI-thread executor, so they run after this returns. An
     * ERROR with a null errorCode reports ERROR_CODE_AD_NO_FILL, a CLOSE with a null flag reports
     * false, and other codes are dropped.
     */
    fun postMetric(code: AdropMetricCode, errorCode: AdropErrorCode?, closed: Boolean?) {
        AdropInternal.api.uiThreadExecutor.execute {
            when (code) {
                AdropMetricCode.EXPOSURE -> {
                    splashAdListener?.onAdReceived(this)
                }
                AdropMetricCode.ERROR -> {
                    splashAdListener?.onAdFailedToReceive(this, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }
                AdropMetricCode.IMPRESSION -> {
                    splashAdListener?.onAdImpression(this)
                }
                AdropMetricCode.CLOSE -> {
                    // Set before onAdClose so the listener already sees isClosed as true.
                    this.isClosed = true
                    splashAdListener?.onAdClose(this, closed ?: false)
                }
                else -> {}
            }
        }
    }

    /**
     * Does nothing while no splash activity is tracked, such as before creation or after it is
     * destroyed.
     */
    fun close() {
        activity?.finishAndNavigate()
    }

    init {
        // 스플래시 액티비티의 생성과 종료를 추적한다.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is AdropSplashAdActivity) {
                    this@AdropSplashAd.activity = activity

                    // Each new splash activity overwrites both ids, and a null value becomes an
                    // empty string.
                    this@AdropSplashAd.unitId = this@AdropSplashAd.activity?.adUnitId ?: ""
                    this@AdropSplashAd.creativeId = this@AdropSplashAd.activity?.creativeId ?: ""
                    this@AdropSplashAd.activity?.metricCallback = { code, errorCode, closed ->
                        postMetric(code, errorCode, closed)
                    }

                    if (shouldClose?.invoke(this@AdropSplashAd) == true) {
                        close()
                    }
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Only the tracked activity clears the reference; an older one leaves a newer one.
                if (activity is AdropSplashAdActivity && activity === this@AdropSplashAd.activity) {
                    this@AdropSplashAd.activity = null
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
