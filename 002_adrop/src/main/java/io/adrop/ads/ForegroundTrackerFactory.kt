/*
 * Builds a ForegroundTracker that, when run, re-queues the visibility check of every attached
 * tracked view at once.
 */
package io.adrop.ads

/**
 * ForegroundTracker 팩토리
 */
internal class ForegroundTrackerFactory(private val sdk: AdropSdk) : () -> ForegroundTracker {
    override fun invoke() = ForegroundTracker {
        val tracker = sdk.visibilityTracker
        // Copying under the lock lets the loop post work without holding it.
        val snapshot = synchronized(tracker.lock) { tracker.trackedViews.values.toList() }
        snapshot.forEach { w ->
            if (w.attached) {
                w.uiThreadExecutor.runSafely(RemoveCallbackAction(w.uiThreadExecutor, w.checkRunnable))
                w.uiThreadExecutor.execute(w.checkRunnable)
            }
        }
    }
}
