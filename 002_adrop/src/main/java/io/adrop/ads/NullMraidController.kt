/*
 * Holder whose client setting and close handling leave the web view and its client unchanged.
 */
package io.adrop.ads

import android.webkit.WebViewClient

internal class NullMraidController(webView: ControlledWebView) : WebViewClientHolder {
    init {
        val state = LoadState.LOADING
    }

    override fun setClient(client: WebViewClient) {
        if (client is UrlInterceptingWebViewClient) {

        }
    }

    override fun onClose() {

    }
}
