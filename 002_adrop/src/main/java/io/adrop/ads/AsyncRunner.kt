/*
 * Runs suspend blocks on a scope backed by a SupervisorJob, so one failing block does not cancel
 * the others; their failures go to exceptionHandler.
 */
package io.adrop.ads

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AsyncRunner {
    @JvmField
    val logger = TagLogger(AsyncRunner::class.java)

    val exceptionHandler = BackgroundThreadExecutorExceptionHandler(CoroutineExceptionHandler.Key, this)
    val scope: CoroutineScope = CoroutineScope(SupervisorJob())

    fun launch(runnable: suspend () -> Unit) {
        scope.launch(exceptionHandler) { runnable() }
    }
}
