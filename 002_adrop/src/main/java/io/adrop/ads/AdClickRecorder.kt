package io.adrop.ads

internal class AdClickRecorder(
    private val sdk: AdropSdk,
    private val adId: String,
    private val receiver: PopupAdReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val repo = sdk.adService
        // Each call overwrites the stored value for this ad id.
        val isFirstClick = repo.trackAdEvent(AdEventType.AD_CLICK, adId, receiver.unitId)
        receiver.clickedAds[adId] = isFirstClick
    }
}
