/*
 * Interface an interstitial host implements. Every callback carries the AdropInterstitialAd it
 * concerns, so one listener can serve several ads, and both failure callbacks pass an
 * AdropErrorCode.
 */
package io.adrop.ads.interstitial

import io.adrop.ads.model.AdropErrorCode

interface AdropInterstitialAdListener {
    fun onAdReceived(ad: AdropInterstitialAd)
    fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode)

    /**
     * Only the two receive callbacks must be implemented; the others default to doing nothing.
     */
    fun onAdImpression(ad: AdropInterstitialAd) {}
    fun onAdClicked(ad: AdropInterstitialAd) {}
    fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) {}
    fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) {}
    fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode) {}
}
