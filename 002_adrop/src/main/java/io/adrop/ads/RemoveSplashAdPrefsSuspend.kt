package io.adrop.ads

/**
 * RemoveSplashAdPrefsSuspend — 스플래시 캐시 삭제 (코루틴)
 */
internal class RemoveSplashAdPrefsSuspend(
    private val store: SplashAdCache,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val prefs = store.getPreferences()
        // Unlike RemoveSplashAdAndImagesSuspend, the image cache is left in place.
        prefs.edit().remove("adrop_splash_ads_" + store.unitId).remove("adrop_splash_ads_updated_at_" + store.unitId)
            .commit()
    }
}
