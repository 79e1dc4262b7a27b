/*
 * Keeps one tracking task per view and hands it the caller's visible/hidden listener. A repeat
 * startTracking reuses the existing task and only swaps its listener; stopTracking detaches the
 * task from the view tree and cancels its pending check. The weak map drops entries once a view is
 * collected.
 */
package io.adrop.ads.helper

import android.view.View
import io.adrop.ads.helper.executors.UiThreadExecutor
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class VisibilityTracker internal constructor(private val uiThreadExecutor: UiThreadExecutor) {
    private val trackingTasks = WeakHashMap<View, VisibilityTrackingTask>()
    private val lock = Any()

    fun startTracking(view: View, listener: VisibilityListener) {
        val visibilityTrackingTask = synchronized(lock) {
            trackingTasks.getOrPut(view) {
                VisibilityTrackingTask(WeakReference(view), uiThreadExecutor)
            }
        }
        visibilityTrackingTask.listener = listener
    }

    fun stopTracking(view: View) {
        val visibilityTrackingTask = trackingTasks.remove(view)
        if (visibilityTrackingTask != null) {
            visibilityTrackingTask.listener = null
            // Removing listeners from a dead observer throws, so that step is skipped, but the
            // pending check is still cancelled.
            view.viewTreeObserver.takeIf { it.isAlive }?.run {
                removeOnPreDrawListener(visibilityTrackingTask)
                removeOnGlobalLayoutListener(visibilityTrackingTask)
            }
            visibilityTrackingTask.uiThreadExecutor.cancel(visibilityTrackingTask.checkVisibilityRunnable)
        }
    }
}
