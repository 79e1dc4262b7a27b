package io.adrop.ads

import android.app.Application
import android.content.Context

/**
 * ClearSplashAdPrefsSuspend — 비동기 스플래시 광고 캐시 전체 삭제
 *
 * 저장된 데이터를 모두 지운 뒤 ImageCacheCleaner.clearImageCache() 호출
 */
internal class ClearSplashAdPrefsSuspend(private val application: Application) : suspend () -> Unit {
    override suspend fun invoke() {
        val prefs = application.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        // commit writes synchronously, so prefs are empty before the image cache is cleared.
        prefs.edit().clear().commit()
        ImageCacheCleaner.clearImageCache(application)
    }
}
