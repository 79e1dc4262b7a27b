/*
 * Runs fire-and-forget suspend blocks in one shared coroutine scope and logs any failure instead
 * of letting it propagate.
 */
package io.adrop.ads.helper.executors

import io.adrop.ads.logger.SimpleLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BackgroundThreadExecutor {
    private val logger = SimpleLogger(BackgroundThreadExecutor::class.java)

    /**
     * SupervisorJob keeps one failed block from cancelling the scope or the other blocks; since no
     * dispatcher is given, launches run on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        when (exception) {
            is Error -> logger.log("BackgroundThreadExecutor error, $exception")
            is Exception -> logger.log("BackgroundThreadExecutor exception, $exception")
            else -> logger.log("BackgroundThreadExecutor throwable $exception")
        }
    }

    fun execute(runnable: suspend () -> Unit) {
        scope.launch(exceptionHandler) {
            runnable()
        }
    }
}
