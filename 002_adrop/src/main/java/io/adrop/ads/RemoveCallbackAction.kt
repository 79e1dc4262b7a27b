/*
 * Invoking it removes a pending task from the main-thread executor's handler.
 */
package io.adrop.ads

internal class RemoveCallbackAction(private val executor: MainThreadExecutor, private val task: java.lang.Runnable) : () -> Unit { override fun invoke() { executor.handler.removeCallbacks(task) } }
