/*
 * Callbacks a rewarded ad sends to its host through rewardedAdListener. The example host reports
 * each of them, and from onAdReceived it calls show, which also takes the reward callback.
 */
package io.adrop.ads.rewardedAd

import io.adrop.ads.model.AdropErrorCode

interface AdropRewardedAdListener {
    fun onAdReceived(ad: AdropRewardedAd)
    fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode)

    /**
     * Only the two receive callbacks must be implemented; the others default to doing nothing.
     */
    fun onAdImpression(ad: AdropRewardedAd) {}
    fun onAdClicked(ad: AdropRewardedAd) {}
    fun onAdDidPresentFullScreen(ad: AdropRewardedAd) {}
    fun onAdDidDismissFullScreen(ad: AdropRewardedAd) {}
    /**
     * Called when a received ad cannot be shown, with the reason as an error code.
     */
    fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) {}
}
