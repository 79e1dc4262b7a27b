/*
 * Wraps the primary ad request with a fallback provider. When the primary response has no ad id,
 * it reads per-provider settings from shared preferences and passes them to the registered loader.
 * Both request paths check in the same order: primary ad, then loader presence, then a non-empty
 * config, then the loader call. Every failure along the way reports the primary error code, or
 * no-fill when that code is null. The native path also records the provider's own native object
 * for each AdropNativeAd.
 */
package io.adrop.ads.backfill

import io.adrop.ads.AdropInternal
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object BackfillManager {

    /**
     * While null, every request ends with the primary result. Volatile so that a loader set on one
     * thread is visible inside request callbacks.
     */
    @Volatile
    var loader: BackfillLoader? = null

    /**
     * Provider types looked up by loadConfig; copy-on-write lets iteration run while types are
     * being added.
     */
    val providerTypes = CopyOnWriteArrayList<String>()

    /**
     * Weak keys let an entry drop once its AdropNativeAd is no longer referenced elsewhere.
     */
    internal val providerNativeAds: MutableMap<AdropNativeAd, Any> =
        Collections.synchronizedMap(WeakHashMap())

    @JvmStatic
    fun requestBannerAdWithBackfill(
        banner: AdropBanner,
        originalHandler: (AdropAdData?, AdropErrorCode?) -> Unit
    ) {
        val unitId = banner.unitId
        val contextId = banner.contextId

        AdropInternal.getInstance().requestAd(unitId, contextId) { adData, errorCode ->
            if (adData != null && !adData.id.isNullOrEmpty()) {
                originalHandler(adData, null)
                return@requestAd
            }
            val backfillLoader = loader ?: run {
                originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                return@requestAd
            }
            val config = loadConfig(unitId = unitId)
            // Empty when no provider type has a stored entry for this unit.
            if (config.configs.isEmpty()) {
                originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                return@requestAd
            }
            // The provider's own failure code and message are dropped in favour of the primary
            // error.
            backfillLoader.loadBanner(
                config = config,
                banner = banner,
                context = banner.context,
                onSuccess = { providerAd -> originalHandler(providerAd, null) },
                onFailure = { _, _ ->
                    originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }
            )
        }
    }

    @JvmStatic
    fun requestNativeAdWithBackfill(
        nativeAd: AdropNativeAd,
        originalHandler: (AdropAdData?, AdropErrorCode?) -> Unit
    ) {
        val unitId = nativeAd.unitId

        AdropInternal.getInstance().requestAd(unitId, "") { adData, errorCode ->
            if (adData != null && !adData.id.isNullOrEmpty()) {
                originalHandler(adData, null)
                return@requestAd
            }
            val backfillLoader = loader ?: run {
                originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                return@requestAd
            }
            val config = loadConfig(unitId = unitId)
            if (config.configs.isEmpty()) {
                originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                return@requestAd
            }
            backfillLoader.loadNative(
                config = config,
                nativeAd = nativeAd,
                context = nativeAd.context,
                onSuccess = { providerAd ->
                    val provider = providerAd.providerNativeAd
                    if (provider != null) {
                        // A success without a provider object clears any earlier entry for this
                        // native ad.
                        providerNativeAds[nativeAd] = provider
                    } else {
                        providerNativeAds.remove(nativeAd)
                    }
                    originalHandler(providerAd, null)
                },
                onFailure = { _, _ ->
                    originalHandler(null, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }
            )
        }
    }

    @JvmStatic
    fun loadConfig(unitId: String): BackfillConfig {
        val map = mutableMapOf<String, String>()
        // For type "x" and unit "u1" the key is adrop_backfill_x:u1; types with no stored value
        // are left out.
        providerTypes.forEach { type ->
            // Stored per provider type and ad unit
            val key = "adrop_backfill_$type:$unitId"
            val packedConfig = AdropInternal.getInstance().config.preferences.prefs.getString(key, null)
            if (packedConfig != null) {
                map[type] = packedConfig
            }
        }
        return BackfillConfig(configs = map)
    }
}
