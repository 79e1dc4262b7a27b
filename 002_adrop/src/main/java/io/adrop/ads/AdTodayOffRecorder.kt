/*
 * Reports the today-off event for one ad under the receiver's unit, and discards the result.
 */
package io.adrop.ads

internal class AdTodayOffRecorder(
    private val sdk: AdropSdk,
    private val adId: String,
    private val receiver: PopupAdReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        sdk.adService.trackAdEvent(AdEventType.AD_TODAY_OFF, adId, receiver.unitId)
    }
}
