/*
 * Keeps one process-wide SDK object whose services are built lazily on first use. initialize
 * decides from the country targets whether the SDK runs. Only when it does, it stores the
 * Application, registers the foreground tracker and passes the key to the inventory. loadAd hands
 * the unit, context ID and callback to a RequestAdMapper launched on scope.
 */
package io.adrop.ads

import android.app.Application
import android.util.Log
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Adrop SDK 초기화 및 광고 요청 관리
 */
internal class AdropSdk {
    companion object {

        @Volatile
        @JvmField
        internal var instance: AdropSdk? = null

        /**
         * The volatile read skips locking once set; the second check inside the lock stops two
         * threads from each creating an instance.
         */
        fun getInstance(): AdropSdk =
            instance ?: synchronized(this) {
                instance ?: AdropSdk().also { instance = it }
            }
    }

    var enabled = true
    private lateinit var context: Application

    internal fun getContext(): Application = context

    // context 초기화 여부로 SDK 초기화 여부를 판단
    internal fun isInitialized() = ::context.isInitialized

    val executor: MainThreadExecutor by lazy(MainThreadExecutorFactory)

    val scope: AsyncRunner by lazy(ScopeFactory)

    val inventory: AdropAds by lazy(ConfigProviderFactory(this))

    val adService by lazy { AdService() }

    val foregroundTracker: ForegroundTracker by lazy(ForegroundTrackerFactory(this))

    val visibilityTracker by lazy(TrackerProvider(this))

    internal fun initialize(context: Application, targets: Array<String>, key: String?) {

        enabled = if (targets.isEmpty()) {
            true
        } else {

            // Any exception while reading the default locale gives an empty country code.
            val currentCountry = try {
                (LazyServiceRegistry.defaultLocale.value as java.util.Locale).country
            } catch(e: Exception) {
                ""
            }

            // Only the targets are uppercased, so targets ["kr"] with country "KR" enables the
            // SDK.
            val isValid = targets.map { it.uppercase() }.contains(currentCountry)
            if (!isValid) {
                if (!Adrop.isProduction) {
                    Log.w("Adrop::" + AdropSdk::class.java.simpleName, "Adrop deactivated. currentCountry: $currentCountry")
                }
            }
            isValid
        }

        // When disabled, context stays unset, so isInitialized returns false and getContext
        // throws.
        if (!enabled)
            return

        this.context = context

        foregroundTracker.register(context)

        inventory.loadAppKey(key)
    }

    /**
     * 광고 요청
     */
    internal fun loadAd(
        /**
         * 광고 유닛 ID
         */
        unitId: String,
        /**
         * 컨텍스트 ID
         */
        contextId: String,
        /**
         * 광고 응답 처리 콜백 함수
         */
        callback: (AdropAdData?, AdropErrorCode?) -> Unit
    ) {
        // 광고 요청
        scope.launch { RequestAdMapper(this, unitId, callback, contextId).map() }
    }
}
