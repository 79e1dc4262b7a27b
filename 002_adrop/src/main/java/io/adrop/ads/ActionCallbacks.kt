package io.adrop.ads

internal class ActionCallbacks(
    executor: MainThreadExecutor,
    val onOpen: UnblockTask,
    val onClose: AdTrackingBlockLambda
) {
    @JvmField
    var opened: Boolean = false
    /**
     * The debouncer runs OpenAction for these callbacks on the given executor.
     */
    val throttler = Debouncer(executor, OpenAction(this))
}
