package io.adrop.ads.nativeAd

import android.view.View

/**
 * Sets up and tears down an [AdropNativeAdView] for the native ads it can handle.
 */
interface AdropNativeAdViewHandler {
    fun canHandle(ad: AdropNativeAd): Boolean

    /**
     * Any view argument is null when the ad view was never given that view or rejected its type.
     */
    fun setupAdView(
        adView: AdropNativeAdView,
        ad: AdropNativeAd,
        iconView: View?,
        headlineView: View?,
        bodyView: View?,
        mediaView: AdropMediaView?,
        advertiserView: View?,
        callToActionView: View?
    )

    /**
     * Called from the ad view's destroy, only for the handler that set it up.
     */
    fun destroy(adView: AdropNativeAdView)
}
