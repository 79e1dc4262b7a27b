package io.adrop.ads

/**
 * Handles impression event tracking logic for rewarded ads.
 */
internal class ImpressionTracker(
    private val sdk: AdropSdk,
    private val ad: RewardedAdReceiver,
    private val txId: String
) : suspend () -> Unit {
    /**
     * The result of trackAdEvent is discarded here; ClickTracker stores it on the ad.
     */
    override suspend fun invoke() {
        sdk.adService.trackAdEvent(
            eventType = AdEventType.AD_IMPR,
            adId = txId,
            unitId = ad.unitId,
        )
    }
}
