/*
 * Defines the popup ad callbacks, and only receive success and receive failure must be
 * implemented.
 */
package io.adrop.ads.popupAd

import io.adrop.ads.model.AdropErrorCode

interface AdropPopupAdListener {
    fun onAdReceived(ad: AdropPopupAd)
    fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode)

    /**
     * Every remaining callback has an empty default body, so an implementer overrides only the
     * events it handles.
     */
    fun onAdImpression(ad: AdropPopupAd) {}
    fun onAdClicked(ad: AdropPopupAd) {}
    fun onAdWillPresentFullScreen(ad: AdropPopupAd) {}
    fun onAdDidPresentFullScreen(ad: AdropPopupAd) {}
    fun onAdWillDismissFullScreen(ad: AdropPopupAd) {}
    fun onAdDidDismissFullScreen(ad: AdropPopupAd) {}
    fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) {}
    fun onAdVideoStart(ad: AdropPopupAd) {}
    fun onAdVideoEnd(ad: AdropPopupAd) {}
}
