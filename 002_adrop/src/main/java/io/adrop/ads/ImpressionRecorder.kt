/*
 * A suspending action that reports one impression event for a transaction id under the loader's
 * unit id.
 */
package io.adrop.ads

/**
 * 광고 임프레션 기록 (AdEventType.AD_IMPR)
 */
internal class ImpressionRecorder(
    private val sdk: AdropSdk,
    private val txId: String,
    private val loader: SplashAdLoader
) : suspend () -> Unit {
    override suspend fun invoke() {
        sdk.adService.trackAdEvent(AdEventType.AD_IMPR, txId, loader.unitId)
    }
}
