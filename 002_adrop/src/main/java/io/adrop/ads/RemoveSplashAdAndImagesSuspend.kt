/*
 * Suspend form of the splash cache cleanup for one SplashAdCache, callable from coroutine code.
 */
package io.adrop.ads

/**
 * RemoveSplashAdAndImagesSuspend — 스플래시 캐시 삭제 (코루틴)
 *
 * 저장된 데이터 삭제 후 이미지 캐시(ImageCacheCleaner)도 삭제합니다.
 */
internal class RemoveSplashAdAndImagesSuspend(
    private val store: SplashAdCache,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val prefs = store.getPreferences()
        // Removes only this unit's ads and timestamp keys, but the whole image cache is cleared.
        prefs.edit().remove("adrop_splash_ads_" + store.unitId).remove("adrop_splash_ads_updated_at_" + store.unitId)
            .commit()
        // The keys are removed through commit(), which writes synchronously, so they are gone
        // before the images are cleared.
        ImageCacheCleaner.clearImageCache(store.context)
    }
}
