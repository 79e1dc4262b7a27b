package io.adrop.ads

/**
 * Sends the `AD_IMPR` event for [adId] together with the unit id of [tracker].
 */
internal suspend fun adImpressionLambda(tracker: AdropWebView, sdk: AdropSdk, adId: String) {
    // The unit id is read from the tracker when the event is sent.
    val adService = sdk.adService
    adService.trackAdEvent(AdEventType.AD_IMPR, adId, AdropWebView.unitIdOf(tracker))
}
