/*
 * Runs suspend operations on its own single thread, either in submission order or debounced.
 */
package io.adrop.ads.helper.executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

class OperationQueue {

    private val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    fun addOperation(operation: suspend () -> Unit) {
        scope.launch {
            operation()
        }
    }

    private var job: Job? = null
    /**
     * Each call cancels the pending job, so calls 0.5 s apart run only the last operation, 1 s
     * after that call.
     */
    fun debounce1SecOperation(operation: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch {
            delay(1_000)
            operation()
        }
    }
}
