/*
 * Back-press hook for an interstitial ad; the default body does nothing, so overriding is
 * optional.
 */
package io.adrop.ads.interstitial

interface AdropInterstitialAdCloseListener {
    fun onBackPressed(ad: AdropInterstitialAd) { }
}
