package io.adrop.ads

/**
 * Reports an impression event for the ad view.
 */
internal class ImpressionReporter(
    private val host: AdropSdk,
    private val adUnitId: String,
    private val adController: NativeAdWebView,
) {
    /**
     * Suspends until the impression event is sent; the unit id is read from the ad view each time
     * this is called.
     */
    suspend fun report() {
        host.adropAds.trackAdEvent(
            eventType = AdEventType.AD_IMPR,
            adUnitId = adUnitId,
            unitId = NativeAdWebView.fetchUnitId(adController),
        )
    }
}
