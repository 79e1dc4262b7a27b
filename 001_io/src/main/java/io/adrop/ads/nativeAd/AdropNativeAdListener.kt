/*
 * Callbacks for one native ad's load result, clicks and impressions; onAdImpression has an empty
 * default, so implementing it is optional.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.model.AdropErrorCode

interface AdropNativeAdListener {
    fun onAdReceived(ad: AdropNativeAd)
    fun onAdClick(ad: AdropNativeAd)
    fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropNativeAd){}
}
