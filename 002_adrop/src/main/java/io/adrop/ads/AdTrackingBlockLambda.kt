/*
 * Evaluates window.adTrackingControl.block() in the given web view, posting the call through the
 * executor; the script's result is ignored.
 */
package io.adrop.ads

internal class AdTrackingBlockLambda(
    private val executor: MainThreadExecutor,
    private val webView: AdropWebView
) : () -> Unit {

    override fun invoke() {
        // Calling the object or runBlock does the same thing.
        runBlock()
    }

    fun runBlock() {
        executor.execute {
            blockTracking(webView)
        }

    }

    companion object {
        fun blockTracking(webView: AdropWebView) {
            webView.evaluateJavascript("window.adTrackingControl.block();") { value ->
                onBlockResult(value)
            }
        }

        fun onBlockResult(value: String?) = Unit
    }
}
