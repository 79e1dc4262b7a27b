/*
 * Builds a new ActionCallbacks on each call, with an UnblockTask and an AdTrackingBlockLambda both
 * bound to the same AdropWebView.
 */
package io.adrop.ads

internal class ActionCallbacksFactory(private val owner: AdropWebView) : () -> ActionCallbacks {

    override fun invoke(): ActionCallbacks {
        // Both callbacks share the main-thread executor.
        val executor: MainThreadExecutor = AdropSdk.getInstance().executor
        return ActionCallbacks(
            executor,
            UnblockTask(executor, owner),
            AdTrackingBlockLambda(executor, owner)
        )
    }
}
