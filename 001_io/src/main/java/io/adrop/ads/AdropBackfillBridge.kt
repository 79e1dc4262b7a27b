package io.adrop.ads

import io.adrop.ads.backfill.BackfillLoader
import io.adrop.ads.backfill.BackfillManager
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdViewHandler
import io.adrop.ads.nativeAd.AdropNativeAdViewHandlerRegistry

/**
 * Bridge API for the backfill module to register its components.
 */
object AdropBackfillBridge {

    /**
     * Stores the loader in BackfillManager and installs banner and native loader lambdas that
     * route requests through it. A lambda is installed only when none is already set, so an
     * existing loader is never replaced.
     */
    @JvmStatic
    fun setLoader(loader: BackfillLoader) {
        BackfillManager.loader = loader
        if (AdropInternal.Loaders.bannerLoader == null) {
            AdropInternal.Loaders.bannerLoader = { banner, handler ->
                BackfillManager.requestBannerAdWithBackfill(banner, handler)
            }
        }
        if (AdropInternal.Loaders.nativeAdLoader == null) {
            AdropInternal.Loaders.nativeAdLoader = { nativeAd, handler ->
                BackfillManager.requestNativeAdWithBackfill(nativeAd, handler)
            }
        }
    }

    @JvmStatic
    fun registerProviderType(providerType: String) {
        // Skips the add when the type is already listed, so repeated registration leaves a single
        // entry.
        if (!BackfillManager.providerTypes.contains(providerType)) {
            BackfillManager.providerTypes.add(providerType)
        }
    }

    @JvmStatic
    fun registerNativeAdViewHandler(handler: AdropNativeAdViewHandler) {
        AdropNativeAdViewHandlerRegistry.register(handler)
    }

    @JvmStatic
    fun getBackfillNativeAd(nativeAd: AdropNativeAd): Any? {
        // Returns whatever backfill ad is currently mapped to this native ad, or null when none is
        // mapped.
        return BackfillManager.providerNativeAds.get(nativeAd)
    }

    @JvmStatic
    fun setBackfillNativeAd(nativeAd: AdropNativeAd, backfillAd: Any?) {
        // Passing null removes the mapping instead of storing null, so a later get returns null
        // either way.
        if (backfillAd != null) {
            BackfillManager.providerNativeAds.put(nativeAd, backfillAd)
        } else {
            BackfillManager.providerNativeAds.remove(nativeAd)
        }
    }
}
