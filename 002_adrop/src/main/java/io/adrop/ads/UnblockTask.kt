/*
 * Runs window.adTrackingControl.unblock() in the host web view through the given executor and
 * discards the script's result. Invoking the task calls execute.
 */
package io.adrop.ads

internal class UnblockTask(private val executor: MainThreadExecutor, private val host: AdropWebView): () -> Unit {
    fun execute() {
        executor.execute {
            evalUnblock(host)
        }
    }

    companion object {
        fun evalUnblock(webView: AdropWebView) {
            webView
            .evaluateJavascript("window.adTrackingControl.unblock();"
            ) {
                ignoreResult(it)
            }
        }

        fun ignoreResult(s: String) {

        }
    }

    override fun invoke() {
        return execute()
    }
}
