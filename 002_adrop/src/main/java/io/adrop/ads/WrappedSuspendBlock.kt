package io.adrop.ads

/**
 * Runs a wrapped suspend block.
 */
internal class WrappedSuspendBlock(private val block: suspend () -> Unit) {
    /**
     * Exceptions thrown by the block reach the caller; nothing is caught here.
     */
    suspend fun run() = block.invoke()
}
