/*
 * Exposes close, open, reward and mute to page JavaScript as "Android", each forwarding to the
 * matching listener of the rewarded web view while it remains reachable.
 */
package io.adrop.ads

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import java.lang.ref.WeakReference

/**
 * Bridges JavaScript calls to native callbacks: close, open, reward and mute.
 * Holds a weak reference to the WebView.
 */
internal class JsBridge(private val webViewRef: WeakReference<RewardedWebView>) : WebViewClientHolder {
    /**
     * Registration happens on construction; if the view is already gone, nothing is registered.
     */
    init {
        webViewRef.get()?.addJavascriptInterface(this, "Android")
    }

    @JavascriptInterface
    fun close() {
        webViewRef.get()?.onCloseRequestedListener?.invoke()
        // Clearing after close makes every later bridge call a no-op, even if the view lives on.
        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        webViewRef.get()?.onClickRequestedListener?.invoke(url)
    }

    @JavascriptInterface
    fun reward(type: Int, amount: Int) {
        webViewRef.get()?.onRewardRequestedListener?.invoke(type, amount)
    }

    @JavascriptInterface
    fun mute(muted: Boolean) {
        webViewRef.get()?.onMuteRequestedListener?.invoke(muted)
    }

    override fun setClient(client: WebViewClient) {
        if (client is UrlInterceptingWebViewClient) {
        }
    }

    override fun onClose() {}
}
