package io.adrop.ads

internal class CreateAdLoaderLambda(private val owner: AdropWebView) : () -> ActionCallbacks {

    override fun invoke(): ActionCallbacks {
        // The cast throws ClassCastException unless the executor is a MainThreadExecutor. Both
        // callbacks share it.
        val executor: MainThreadExecutor = AdropSdk.getInstance().executor as MainThreadExecutor
        return ActionCallbacks(
            executor,
            UnblockTask(executor, owner),
            AdTrackingBlockLambda(executor, owner)
        )
    }
}
