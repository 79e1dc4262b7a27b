/*
 * Reports a click event for a rewarded ad through the SDK's ad service and stores the call's
 * result on the ad as clickTracked.
 */
package io.adrop.ads

/**
 * Handles click event tracking logic for rewarded ads.
 */
internal class ClickTracker(
    private val sdk: AdropSdk,
    private val ad: RewardedAdReceiver,
    private val adId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = sdk.adService.trackAdEvent(
            eventType = AdEventType.AD_CLICK,
            adId = adId,
            unitId = ad.unitId,
        )
        ad.clickTracked = result
    }
}
