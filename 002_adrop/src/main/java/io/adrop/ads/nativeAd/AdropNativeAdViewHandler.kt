/*
 * Lets a handler from the registry take over an ad view: setNativeAd clears the default touch
 * listeners and passes the asset views to setupAdView, and destroy runs when the handler changes
 * or the view is destroyed.
 */
package io.adrop.ads.nativeAd

import android.view.View

interface AdropNativeAdViewHandler {

    fun canHandle(ad: AdropNativeAd): Boolean

    fun setupAdView(
        adView: AdropNativeAdView,
        ad: AdropNativeAd,
        iconView: View?,
        headlineView: View?,
        bodyView: View?,
        mediaView: AdropMediaView?,
        advertiserView: View?,
        callToActionView: View?,
        profileLogoView: View? = null,
        profileNameView: View? = null,
    )

    fun performClick(adView: AdropNativeAdView): Boolean {
        return false
    }

    fun destroy(adView: AdropNativeAdView)
}
