/*
 * Timer task that advances the popup ad list by one item per run, and stops auto-scrolling once
 * the activity is finishing or destroyed.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.util.TimerTask

internal class AutoScrollTask(
    private val activity: AdropPopupAdActivity,
) : TimerTask() {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) {
            activity.stopAutoScroll()
            return
        }
        // run executes on the timer thread, so the scroll is posted to the view's UI thread.
        activity.recyclerView.post {
            scrollNext(activity)
        }
    }

    companion object {
        fun scrollNext(activity: AdropPopupAdActivity) {
            val nextPosition = activity.getFirstVisiblePosition() + 1
            activity.recyclerView.smoothScrollToPosition(nextPosition)
        }
    }
}
