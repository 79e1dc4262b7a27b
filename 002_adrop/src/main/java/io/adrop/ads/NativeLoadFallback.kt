/*
 * Native version of the load fallback. A result with a non-empty id passes through unchanged. Any
 * other result is retried through BackfillStore's backfill loader using slotId's config, with
 * NativeAdResultHandler and BackfillFailureHandler both reporting to onResult.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd

class NativeLoadFallback(
    private val onResult: (data: AdropAdData?, err: AdropErrorCode?) -> Unit,
    private val nativeAd: AdropNativeAd,
    private val slotId: String
) : ((AdropAdData?, AdropErrorCode?) -> Unit) {
    override fun invoke(data: AdropAdData?, err: AdropErrorCode?) {
        // Data without an id counts as no fill and falls through to backfill.
        if (data != null && !data.id.isNullOrEmpty()) {
            // A filled ad drops any error passed with it.
            onResult(data, null)
        } else {
            val loader = BackfillStore.backfillLoader
            if (loader == null) {
                // With no backfill loader, the original error is reported, defaulting to no-fill.
                onResult(null, err ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            } else {
                val config = BackfillStore.loadConfig(slotId)
                // Here the original err goes to the failure handler rather than straight to
                // onResult.
                loader.loadNative(config, nativeAd,
                    NativeAdResultHandler(nativeAd, onResult),
                    BackfillFailureHandler(config, err, onResult))
            }
        }
    }
}
