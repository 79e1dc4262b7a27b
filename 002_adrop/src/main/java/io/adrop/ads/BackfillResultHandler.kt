/*
 * Takes a backfill fullscreen result for one interstitial ad, keeps its show handler in
 * BackfillStore and passes the ad data to the callback without error.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillFullscreenAdResult
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class BackfillResultHandler(
    private val interstitialAd: AdropInterstitialAd,
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit
) : (BackfillFullscreenAdResult) -> Unit {
    override fun invoke(result: BackfillFullscreenAdResult) {
        // Stored first, so the handler is already in place when the callback runs.
        BackfillStore.interstitialShowHandlers.put(interstitialAd, result.showHandler)
        callback(result.adData, null)
    }
}
