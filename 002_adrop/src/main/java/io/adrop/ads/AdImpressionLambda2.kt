package io.adrop.ads

internal class AdImpressionLambda2(
    private val repository: AdropSdk,
    private val adHolder: InterstitialAdResultReceiver,
    private val unitId: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Logs the impression with both this unitId and the holder's unitId.
        repository.adService.trackAdEvent(AdEventType.AD_IMPR, unitId, adHolder.unitId)
    }
}
