/*
 * Posts the task to the executor's handler for its next loop pass.
 */
package io.adrop.ads

internal class PostRunnable(
    private val executor: MainThreadExecutor,
    private val task: Runnable
) : () -> Unit {
    override fun invoke() {
        executor.handler.post(task)
    }
}
