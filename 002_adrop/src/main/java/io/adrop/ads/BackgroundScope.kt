package io.adrop.ads

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

internal class BackgroundScope {
    /**
     * The single-thread dispatcher runs launched work one task at a time. SupervisorJob keeps one
     * failed child from cancelling the others.
     */
    val scope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob()
    )
    var job: Job? = null
}
