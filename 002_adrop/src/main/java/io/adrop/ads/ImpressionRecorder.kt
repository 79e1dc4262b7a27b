package io.adrop.ads

/**
 * 광고 임프레션 기록 (AdEventType.AD_IMPR)
 */
internal class ImpressionRecorder(
    private val container: AdropSdk,
    private val adUnitId: String,
    private val callback: SplashAdLoader
) : suspend () -> Unit {
    override suspend fun invoke() {
        container.adService.trackAdEvent(AdEventType.AD_IMPR, adUnitId, callback.unitId)
    }
}
