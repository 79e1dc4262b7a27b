/*
 * Tracks a click for this ad and stores the result in the receiver's clickedAds under the ad ID.
 */
package io.adrop.ads

internal class AdClickRecorder(
    private val sdk: AdropSdk,
    private val adId: String,
    private val receiver: PopupAdReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        receiver.clickedAds[adId] = sdk.adService.trackAdEvent(AdEventType.AD_CLICK, adId, receiver.unitId)
    }
}
