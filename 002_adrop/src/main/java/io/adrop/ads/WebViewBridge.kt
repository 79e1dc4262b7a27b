/*
 * Exposes close and open to page JavaScript as the "Android" object. Calls are forwarded to the
 * MraidWebView's listeners through a weak reference. Close also clears that reference, so any
 * later call does nothing.
 */
package io.adrop.ads

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import java.lang.ref.WeakReference

internal class WebViewBridge(
    private val webViewRef: WeakReference<MraidWebView>,
) : WebViewClientHolder {

    init {
        webViewRef.get()?.addJavascriptInterface(this, "Android")
    }

    @JavascriptInterface
    fun close() {
        webViewRef.get()?.onCloseRequestedListener?.invoke()
        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        webViewRef.get()?.onClickRequestedListener?.invoke(url)
    }

    override fun setClient(client: WebViewClient) {
    }

    override fun onClose() {}
}
