/*
 * Schedules the task on the executor's handler after the given delay in milliseconds.
 */
package io.adrop.ads

internal class PostDelayedRunnable(
    private val executor: MainThreadExecutor,
    private val task: Runnable,
    private val delayMillis: Long
) : () -> Unit {
    override fun invoke() {
        executor.handler.postDelayed(task, delayMillis)
    }
}
