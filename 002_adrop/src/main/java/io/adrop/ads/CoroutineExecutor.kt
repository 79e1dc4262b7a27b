package io.adrop.ads

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Holds a logger, a single-thread coroutine dispatcher and an exception handler.
 */
internal class CoroutineExecutor(klass: Class<*>) {
    val logger = TagLogger(klass)
    /**
     * Everything dispatched here runs on one thread, so no two tasks execute in parallel.
     */
    val dispatcher = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()
    val exceptionHandler = BackgroundExceptionHandler(CoroutineExceptionHandler.Key, this)
}
