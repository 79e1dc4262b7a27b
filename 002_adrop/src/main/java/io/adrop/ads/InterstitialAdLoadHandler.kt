/*
 * Starts an interstitial load through AdropSdk.loadAd and hands the result to
 * InterstitialLoadFallback. The fallback answers the callback with the loaded ad, a backfill
 * result or an error code.
 */
package io.adrop.ads

import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/** The interstitial load result that [InterstitialAdLoadHandler] hands on. */
internal typealias InterstitialAdLoadCallback = (AdropAdData?, AdropErrorCode?) -> Unit

internal object InterstitialAdLoadHandler : Function2<AdropInterstitialAd, InterstitialAdLoadCallback, Unit> {

    override fun invoke(interstitialAd: AdropInterstitialAd, callback: InterstitialAdLoadCallback) {
        // The same unit id serves both the load and the fallback's backfill config lookup.
        val unitId = interstitialAd.unitId

        // Reloads the same unitId; unlike the native handler, nothing is evicted from
        // BackfillStore first.
        AdropSdk.getInstance().loadAd(
            unitId,
            "",
            InterstitialLoadFallback(callback, interstitialAd, unitId)
        )
    }
}
