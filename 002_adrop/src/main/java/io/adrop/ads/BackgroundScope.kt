package io.adrop.ads

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

internal class BackgroundScope {
    /**
     * The single-thread dispatcher runs launched work one task at a time. SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    val scope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob()
    )
    var job: Job? = null

    fun launch(block: suspend () -> Unit) {
        scope.launch { WrappedSuspendBlock(block).run() }
    }

    /** Cancels the job launched last by this call, then launches [block] as the new one. */
    fun debouncedLaunch(block: suspend () -> Unit) {
        job?.cancel()
        job = scope.launch { block() }
    }
}
