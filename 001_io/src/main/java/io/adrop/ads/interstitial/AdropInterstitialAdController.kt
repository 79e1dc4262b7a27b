/*
 * Exposes close and open to page JavaScript as the "Android" object on the ad web view,
 * registering itself in init, and forwards each call to the web view's listeners. The web view is
 * held weakly, so calls after it is collected do nothing. The MraidController overrides are final.
 */
package io.adrop.ads.interstitial

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

open class AdropInterstitialAdController(
    private val webViewRef: WeakReference<AdropInterstitialAdWebView>
) : MraidController {

    init {
        getWebView()?.addJavascriptInterface(this, "Android")
    }

    @JavascriptInterface
    fun close() {
        // The reference is cleared after invoking the listener, so any later close or open finds
        // no web view.
        getWebView()?.closeListener?.invoke()
        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        getWebView()?.clickListener?.invoke(url)
    }

    fun getWebView(): AdropInterstitialAdWebView? {
        return webViewRef.get()
    }

    final override fun attachWebViewClient(client: WebViewClient) {
        if (client is AdropWebViewClient) {
            client
        }
    }

    final override fun onConfigurationChanged() {
    }

    final override fun destroy() {
    }

}
