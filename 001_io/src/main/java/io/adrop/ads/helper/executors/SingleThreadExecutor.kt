/*
 * Runs suspend blocks on a single thread owned by each instance, and catches and logs any failure
 * under the logger for the class passed in.
 */
package io.adrop.ads.helper.executors

import io.adrop.ads.logger.SimpleLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class SingleThreadExecutor constructor(klass: Class<*>) {

    private val logger = SimpleLogger(klass)

    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    // Error Handler
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        when (exception) {
            is Error -> logger.log("Background error, $exception")
            is Exception -> logger.log("Background exception, $exception")
            else -> logger.log("Background throwable $exception")
        }
    }

    fun execute(runnable: suspend () -> Unit) {
        // A fresh scope per call means a failing or cancelled block never cancels the others, and
        // the try/catch logs the block's own throwables, including cancellation.
        CoroutineScope(dispatcher).launch(exceptionHandler) {
            try {
                runnable()
            } catch (t: Throwable) {
                logger.log("Caught exception in execute: $t")
            }
        }
    }
}
