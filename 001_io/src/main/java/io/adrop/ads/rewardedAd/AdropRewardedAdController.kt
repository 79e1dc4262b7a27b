/*
 * Bridges page JavaScript to Kotlin by registering itself as the "Android" object on the rewarded
 * web view. Each @JavascriptInterface method forwards to a listener on that web view, which is
 * reached through a weak reference.
 */
package io.adrop.ads.rewardedAd

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import io.adrop.ads.interstitial.AdropInterstitialAdWebView
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

internal class AdropRewardedAdController(
    private val webViewRef: WeakReference<AdropRewardedAdWebView?>
): MraidController {
    /**
     * Registration happens only if the web view is still referenced when the controller is built.
     */
    init {
        getWebView()?.addJavascriptInterface(this, "Android")
    }

    override fun attachWebViewClient(webViewClient: WebViewClient) {
        (webViewClient as? AdropWebViewClient)?.let { }
    }

    override fun destroy() {

    }

    /**
     * After the close listener runs, the reference is cleared, so every later call from the page
     * finds no web view and does nothing.
     */
    @JavascriptInterface
    fun close() {
        getWebView()?.closeListener?.invoke()

        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        getWebView()?.clickListener?.invoke(url)
    }

    @JavascriptInterface
    fun reward(type: Int, amount: Int) {
        getWebView()?.onRewardRequestedListener?.invoke(type, amount)
    }

    @JavascriptInterface
    fun mute(isMuted: Boolean) {
        getWebView()?.onMuteRequestedListener?.invoke(isMuted)
    }

    override fun onConfigurationChanged() {

    }

    private fun getWebView(): AdropRewardedAdWebView? {
        return webViewRef.get()
    }
}
