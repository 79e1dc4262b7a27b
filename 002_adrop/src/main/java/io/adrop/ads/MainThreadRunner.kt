/*
 * Runs the task immediately when already on the handler's looper thread; otherwise posts it there
 * through runSafely.
 */
package io.adrop.ads

internal class MainThreadRunner(
    private val executor: MainThreadExecutor,
    private val task: Runnable
) : () -> Unit {
    override fun invoke() {
        if (executor.handler.looper.isCurrentThread) {
            task.run()
        } else {
            executor.runSafely(PostRunnable(executor, task))
        }
    }
}
