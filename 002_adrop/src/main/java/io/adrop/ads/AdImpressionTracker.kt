/*
 * Suspending task that sends an AD_IMPR event for adId and the popup receiver's unit, ignoring the
 * Boolean result.
 */
package io.adrop.ads

/** 팝업 광고 노출 트래킹 작업 */
internal class AdImpressionTracker(
    private val sdk: AdropSdk,
    private val adId: String,
    private val receiver: PopupAdReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        sdk.adService.trackAdEvent(AdEventType.AD_IMPR, adId, receiver.unitId)
    }
}
