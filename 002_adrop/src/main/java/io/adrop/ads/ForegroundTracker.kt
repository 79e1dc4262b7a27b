/*
 * Listens to activity lifecycle events and records for each activity whether it is resumed. It
 * calls onChanged after each resume or pause. The map holds activities weakly, so destroyed or
 * collected activities drop out.
 */
package io.adrop.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.WeakHashMap

internal class ForegroundTracker(val onChanged: () -> Unit) :
    Application.ActivityLifecycleCallbacks {
    val activityStates = WeakHashMap<Activity, Boolean>()
    /**
     * Set on each resume or pause; nothing here clears it.
     */
    var resumedChanged = false
    var registered = false

    fun register(app: Application) {
        // The registered flag keeps repeated register calls from adding the listener twice, which
        // would double every onChanged call.
        if (registered) return
        app.registerActivityLifecycleCallbacks(this)
        registered = true
    }

    override fun onActivityResumed(activity: Activity) {
        activityStates[activity] = true
        resumedChanged = true
        onChanged.invoke()
    }

    override fun onActivityPaused(activity: Activity) {
        activityStates[activity] = false
        resumedChanged = true
        onChanged.invoke()
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStates.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
