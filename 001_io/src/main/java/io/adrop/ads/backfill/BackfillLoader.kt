/*
 * Defines how BackfillManager fetches a fallback banner or native ad from another provider when
 * the primary request returns no ad; failures pass back a code and a message.
 */
package io.adrop.ads.backfill

import android.content.Context
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.nativeAd.AdropNativeAd

interface BackfillLoader {
    fun loadBanner(
        config: BackfillConfig,
        banner: AdropBanner,
        context: Context,
        onSuccess: (AdropAdData) -> Unit,
        onFailure: (Int, String) -> Unit
    )

    fun loadNative(
        config: BackfillConfig,
        nativeAd: AdropNativeAd,
        context: Context,
        onSuccess: (AdropAdData) -> Unit,
        onFailure: (Int, String) -> Unit
    )
}
