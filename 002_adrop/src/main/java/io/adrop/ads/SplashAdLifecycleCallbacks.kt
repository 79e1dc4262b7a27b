/*
 * Lifecycle listener that links a splash ad to its AdropSplashAdActivity. On creation it binds the
 * activity, copies the activity's unit and creative IDs into the ad, installs a
 * SplashResultHandler, and closes the ad at once if the callback returns true. On destruction it
 * clears the link. Other activity types and lifecycle events are ignored.
 */
package io.adrop.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity

internal class SplashAdLifecycleCallbacks(
    private val ad: AdropSplashAd,
    private val callback: ((AdropSplashAd) -> Boolean)?
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is AdropSplashAdActivity) {
            ad.activity = activity
            ad.unitId = ad.activity?.adUnitId ?: ""
            ad.creativeId = ad.activity?.creativeId ?: ""
            ad.activity?.resultHandler = SplashResultHandler(ad)

            if (callback != null && callback.invoke(ad)) {
                ad.close()
            }
        }
    }
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is AdropSplashAdActivity) {
            ad.activity = null
        }
    }
}
