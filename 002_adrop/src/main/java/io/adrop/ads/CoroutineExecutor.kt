package io.adrop.ads

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Holds a logger, a single-thread coroutine dispatcher and an exception handler.
 */
internal class CoroutineExecutor(klass: Class<*>) {
    @JvmField
    val logger = TagLogger(klass)
    /**
     * Everything dispatched here runs on one thread, so no two tasks execute in parallel.
     */
    val dispatcher = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()
    val exceptionHandler = BackgroundExceptionHandler(CoroutineExceptionHandler.Key, this)

    /** Runs [block] on the single thread; a failure is logged, not thrown. */
    fun launch(block: suspend () -> Unit) {
        CoroutineScope(dispatcher).launch(exceptionHandler) { SafeExecuteBlock(block, this@CoroutineExecutor).execute() }
    }
}
