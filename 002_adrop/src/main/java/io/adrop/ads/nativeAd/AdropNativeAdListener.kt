/*
 * Callbacks for native ad events: the three single-ad result methods must be implemented, while
 * impression, video and multi-ad methods default to doing nothing.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.model.AdropErrorCode

interface AdropNativeAdListener {
    fun onAdReceived(ad: AdropNativeAd)
    fun onAdClicked(ad: AdropNativeAd)
    fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode)

    fun onAdImpression(ad: AdropNativeAd) {}
    fun onAdVideoStart(ad: AdropNativeAd) {}
    fun onAdVideoEnd(ad: AdropNativeAd) {}

    fun onAdsReceived(ads: List<AdropNativeAd>) {}
    fun onAdsFailedToReceive(errorCode: AdropErrorCode) {}
}
