package io.adrop.ads

import android.webkit.WebViewClient

/**
 * setClient and onClose have no effect here.
 */
internal class NullMraidController(webView: ControlledWebView) : WebViewClientHolder {
    override fun setClient(client: WebViewClient) {
        if (client is UrlInterceptingWebViewClient) {

        }
    }

    override fun onClose() {

    }
}
