/*
 * The same callback set as the splash ad's listener, but for a splash view that the host places in
 * its own layout. Receipt, failure and close must be implemented.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/** Events of an [AdropSplashAdView], heard through [AdropSplashAdView.listener]. */
interface AdropSplashAdViewListener {
    fun onAdReceived(ad: AdropSplashAdView)
    fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropSplashAdView) {}

    /** [impressed] tells whether the impression was reported before the view closed. */
    fun onAdClose(ad: AdropSplashAdView, impressed: Boolean)
}
