/*
 * WebViewClient that turns every navigation into a click callback and leaves every resource load
 * to the WebView.
 */
package io.adrop.ads.webview

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

open class AdropWebViewClient : WebViewClient() {
    var clickListener: AdropWebViewClientClickListener? = null

    final override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        clickListener?.onClick(url ?: "")
        // Returning true cancels the navigation, so a link tap only reaches clickListener; a null
        // url is reported as an empty string.
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    final override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? = null

    final override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? = null
}
