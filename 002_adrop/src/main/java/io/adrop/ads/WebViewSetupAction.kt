package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

/**
 * Sets the URL-intercepting client and reports VALID when the ad view has an ad;
 * otherwise schedules release of the web view for [txId].
 */
internal class WebViewSetupAction(
    private val webView: NativeAdWebView,
    private val txId: String,
) : (AdropErrorCode?) -> Unit {
    /**
     * The error argument is ignored; the branch depends only on whether the ad view holds an ad.
     */
    override fun invoke(error: AdropErrorCode?) {
        if (!webView.hasNoNativeAd()) {
            val urlHandler = UrlInterceptingWebViewClient()
            val clickHandler = UrlNavigationListener(webView)
            urlHandler.listener = clickHandler
            webView.setWebViewClient(urlHandler)
            // VALID is sent only on the success path, after the URL-intercepting client is
            // installed.
            webView.dispatchEvent(AdEventType.VALID, null)
        } else {
            WebViewRegistry.scheduleRelease(txId)
        }
    }
}
