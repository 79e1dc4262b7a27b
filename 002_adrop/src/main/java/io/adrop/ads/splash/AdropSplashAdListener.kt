/*
 * Callbacks of the app-start splash ad. Receipt, failure and onAdClose must be implemented; only
 * the impression has an empty default.
 */
package io.adrop.ads.splash

import io.adrop.ads.model.AdropErrorCode

/**
 * Events of the splash ad that [AdropSplashAdActivity] shows, heard through
 * [AdropSplashAd.splashAdListener].
 */
interface AdropSplashAdListener {
    fun onAdReceived(ad: AdropSplashAd)
    fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode)
    fun onAdImpression(ad: AdropSplashAd) {}

    /** [impressed] tells whether the impression was reported before the splash closed. */
    fun onAdClose(ad: AdropSplashAd, impressed: Boolean)
}
