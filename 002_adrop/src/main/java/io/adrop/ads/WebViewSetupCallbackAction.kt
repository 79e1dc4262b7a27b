package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

/**
 * Sets the URL-intercepting client when the ad view has an ad, otherwise
 * schedules release of the web view for [txId]; then calls [onDone].
 */
internal class WebViewSetupCallbackAction(
    private val webView: NativeAdWebView,
    private val txId: String,
    private val onDone: () -> Unit,
) : (AdropErrorCode?) -> Unit {
    /**
     * Unlike WebViewSetupAction, this sends no VALID event; the error argument is ignored.
     */
    override fun invoke(error: AdropErrorCode?) {
        if (!webView.hasNoNativeAd()) {
            val urlHandler = UrlInterceptingWebViewClient()
            val clickHandler = UrlNavigationListener(webView)
            urlHandler.listener = clickHandler
            webView.setWebViewClient(urlHandler)
        } else {
            WebViewRegistry.scheduleRelease(txId)
        }
        // onDone runs on both branches, after the client is set or the release is scheduled.
        onDone()
    }
}
