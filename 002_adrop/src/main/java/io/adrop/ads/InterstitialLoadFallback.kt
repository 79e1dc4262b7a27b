/*
 * Decides what an interstitial load reports. An ad with an id goes straight to the callback.
 * Anything else is retried through the backfill loader held in BackfillStore, if one is set, and
 * both backfill outcomes are routed back to the same callback.
 */
package io.adrop.ads

import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class InterstitialLoadFallback(
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit,
    private val interstitialAd: AdropInterstitialAd,
    private val unitId: String
    ) : (AdropAdData?, AdropErrorCode?) -> Unit {

    override fun invoke(adData: AdropAdData?, error: AdropErrorCode?) {
        // Only a non-empty id counts as a filled ad. Null data or an empty id falls through to
        // backfill.
        if (adData?.id?.isNotEmpty() == true) {
            // A filled ad always reports a null error, even if one was passed in.
            callback(adData, null)
            return
        }
        val loader = BackfillStore.backfillLoader
        // Without a backfill loader, the original error is reported, or no-fill if none was given.
        if (loader == null) {
            callback(null, error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }
        // The config is fetched for this unit id only once a backfill will be tried.
        val config = BackfillStore.loadConfig(unitId)

        // On success, BackfillResultHandler caches the show handler before reporting the ad.
        loader.loadInterstitial(config, interstitialAd, BackfillResultHandler(interstitialAd, callback), BackfillErrorLambda(config, error, callback))


    }

}
