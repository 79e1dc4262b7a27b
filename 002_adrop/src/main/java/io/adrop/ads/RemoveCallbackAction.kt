package io.adrop.ads

/**
 * Cancels the task only if it is still pending on the handler.
 */
class RemoveCallbackAction(private val executor: HandlerExecutor, private val task: java.lang.Runnable) : () -> Unit { override fun invoke() { executor.handler.removeCallbacks(task) } }
