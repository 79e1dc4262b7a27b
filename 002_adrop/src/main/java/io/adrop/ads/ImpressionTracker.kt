package io.adrop.ads

/**
 * Handles impression event tracking logic for rewarded ads.
 */
internal class ImpressionTracker(
    private val host: AdropSdk,
    private val ad: RewardedAdReceiver,
    private val adUnitId: String
) {
    /**
     * The result of trackAdEvent is discarded here; ClickTracker stores it on the ad.
     */
    suspend fun track() {
        host.adropAds.trackAdEvent(
            eventType = AdEventType.AD_IMPR,
            adUnitId = adUnitId,
            unitId = ad.unitId,
        )
    }
}
