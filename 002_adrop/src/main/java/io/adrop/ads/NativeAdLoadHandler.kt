/*
 * Starts a native load for the ad's own unit and routes the outcome through NativeLoadFallback.
 * The fallback answers the callback with the loaded ad, a backfill ad or an error code.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd

/** The native ad load result that [NativeAdLoadHandler] hands on. */
internal typealias NativeAdLoadCallback = (AdropAdData?, AdropErrorCode?) -> Unit

internal object NativeAdLoadHandler : Function2<AdropNativeAd, NativeAdLoadCallback, Unit> {

    override fun invoke(nativeAd: AdropNativeAd, callback: NativeAdLoadCallback) {
        val unitId = nativeAd.unitId

        // Drops the old ad from the weak cache before reloading the same unitId.
        BackfillStore.backfillNativeAds.remove(nativeAd)

        AdropSdk.getInstance().loadAd(
            unitId,
            "",
            NativeLoadFallback(callback, nativeAd, unitId)
        )
    }
}
