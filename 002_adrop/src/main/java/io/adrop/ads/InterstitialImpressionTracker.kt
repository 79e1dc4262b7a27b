/*
 * Suspend task that sends one impression event. The receiver's unit id is read when the task runs,
 * not when it is built.
 */
package io.adrop.ads

internal class InterstitialImpressionTracker(
    private val sdk: AdropSdk,
    private val receiver: InterstitialAdResultReceiver,
    private val adId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Logs the impression with both this ad id and the receiver's unitId.
        sdk.adService.trackAdEvent(AdEventType.AD_IMPR, adId, receiver.unitId)
    }
}
