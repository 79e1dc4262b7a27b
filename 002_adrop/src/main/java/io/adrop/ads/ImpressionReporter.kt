/*
 * Sends an impression event for a native ad web view, using the transaction id as the ad id and
 * the view's unit id.
 */
package io.adrop.ads

/**
 * Reports an impression event for the ad view.
 */
internal class ImpressionReporter(
    private val sdk: AdropSdk,
    private val txId: String,
    private val adController: NativeAdWebView,
) : suspend () -> Unit {
    override suspend fun invoke() {
        sdk.adService.trackAdEvent(
            eventType = AdEventType.AD_IMPR,
            adId = txId,
            unitId = NativeAdWebView.fetchUnitId(adController),
        )
    }
}
