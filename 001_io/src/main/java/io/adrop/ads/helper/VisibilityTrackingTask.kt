/*
 * Reports through listener whether one view currently has any on-screen area. Creating the task
 * registers it for pre-draw and global-layout events; each event cancels and requeues a check, and
 * each check reschedules itself every 200 ms while the view's tree observer is alive. The task
 * holds the view only weakly.
 */
package io.adrop.ads.helper

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.adrop.ads.helper.executors.UiThreadExecutor
import java.lang.ref.WeakReference

internal class VisibilityTrackingTask(
    private val trackedViewRef: WeakReference<View>,
    val uiThreadExecutor: UiThreadExecutor
) :
    ViewTreeObserver.OnPreDrawListener,
    ViewTreeObserver.OnGlobalLayoutListener {
    private val visibleRect = Rect()
    val checkVisibilityRunnable = CheckVisibilityRunnable(this)
    var listener: VisibilityListener? = null

    init {
        attach()
    }

    override fun onPreDraw(): Boolean {
        // Cancel-then-execute replaces any queued check instead of adding another one.
        uiThreadExecutor.cancel(checkVisibilityRunnable)
        uiThreadExecutor.execute(checkVisibilityRunnable)
        return true
    }

    override fun onGlobalLayout() {
        uiThreadExecutor.cancel(checkVisibilityRunnable)
        uiThreadExecutor.execute(checkVisibilityRunnable)
    }

    private fun attach() {
        if (trackedViewRef.get()?.viewTreeObserver?.isAlive == true) {
            trackedViewRef.get()?.viewTreeObserver?.run {
                addOnPreDrawListener(this@VisibilityTrackingTask)
                addOnGlobalLayoutListener(this@VisibilityTrackingTask)
            }
            uiThreadExecutor.cancel(checkVisibilityRunnable)
            uiThreadExecutor.execute(checkVisibilityRunnable)
        }
    }

    class CheckVisibilityRunnable(private val task: VisibilityTrackingTask) :
        Runnable {
        override fun run() {
            val view = task.trackedViewRef.get()
            if (view != null) {
                // getGlobalVisibleRect returns false when no part of the view is on screen, so a
                // shown, sized view clipped or scrolled fully away counts as hidden.
                if (view.isShown && view.width != 0 && view.height != 0 && view.getGlobalVisibleRect(
                        task.visibleRect
                    )
                ) {
                    // View was at least 1x1 on screen
                    task.listener?.onVisible()
                } else {
                    // A callback fires on every check, not only on change, so a listener gets
                    // repeated calls each period.
                    task.listener?.onHidden()
                }
            }
            // Once the view is collected the weak reference yields null, which ends the
            // rescheduling chain.
            if (task.trackedViewRef.get()?.viewTreeObserver?.isAlive == true) {
                // check again periodically while the view tree is alive
                task.uiThreadExecutor.executeAsync(this, PERIODIC_TIME_INTERVAL)
            }
        }
    }

    companion object {
        private const val PERIODIC_TIME_INTERVAL = 200L
    }
}
