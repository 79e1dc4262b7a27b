package io.adrop.ads

/**
 * Sends the `AD_IMPR` event for [adId] together with the unit id of [webView].
 */
internal suspend fun trackBannerImpression(webView: AdropWebView, sdk: AdropSdk, adId: String) {
    // The unit id is read from the web view when the event is sent.
    sdk.adService.trackAdEvent(AdEventType.AD_IMPR, adId, AdropWebView.unitIdOf(webView))
}
