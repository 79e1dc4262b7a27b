package io.adrop.ads

/**
 * Executes a suspend block with exception handling and logging.
 */
internal class SafeExecuteBlock(
    private val block: suspend () -> Unit,
    private val host: CoroutineExecutor
) {
    suspend fun execute() {
        // Every Throwable is caught and only logged, including coroutine cancellation, so callers
        // never see a failure.
        try {
            block.invoke()
        } catch (t: Throwable) {
            host.logger.error("Caught exception in execute: $t")
        }
    }
}
