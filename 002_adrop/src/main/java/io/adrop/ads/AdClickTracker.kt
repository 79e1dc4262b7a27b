/*
 * Suspending task that reports an AD_CLICK event for adId and the receiver's unit, storing the
 * Boolean result in clickRecorded.
 */
package io.adrop.ads

/** 전면 광고 클릭 트래킹 작업 */
internal class AdClickTracker(
    private val sdk: AdropSdk,
    private val receiver: InterstitialAdResultReceiver,
    private val adId: String,
) : suspend () -> Unit {
    override suspend fun invoke() {
        receiver.clickRecorded = sdk.adService.trackAdEvent(AdEventType.AD_CLICK, adId, receiver.unitId)
    }
}
