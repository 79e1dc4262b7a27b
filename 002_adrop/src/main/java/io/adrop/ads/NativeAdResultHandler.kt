/*
 * Finishes a successful native backfill load. It keeps BackfillStore's map from this AdropNativeAd
 * to its provider ad in step with the newest ad, then answers the load.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd

/**
 * Called with a loaded [AdropAdData]. Stores its provider native ad in
 * [BackfillStore.backfillNativeAds] for [nativeAd] (or removes the entry when there is none),
 * then passes the ad to [callback] without an error code.
 */
internal class NativeAdResultHandler(
    private val nativeAd: AdropNativeAd,
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit,
) : (AdropAdData) -> Unit {
    /**
     * The error is always null here, since this handler only receives a non-null, loaded ad.
     */
    override fun invoke(ad: AdropAdData) {
        val providerNative = ad.providerNativeAd
        // Removing the entry on null stops a provider ad from an earlier load staying tied to this
        // nativeAd.
        if (providerNative != null) {
            BackfillStore.backfillNativeAds[nativeAd] = providerNative
        } else {
            BackfillStore.backfillNativeAds.remove(nativeAd)
        }
        // The callback runs only after the cache is updated.
        callback(ad, null)
    }
}
