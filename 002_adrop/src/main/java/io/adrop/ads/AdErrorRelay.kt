package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Forwards ad loading results to the owning NativeAdWebView.
 */
internal class AdErrorRelay(
    private val owner: NativeAdWebView,
) : (AdropAdData?, AdropErrorCode?) -> Unit {
    /**
     * Passes the ad data through as well as the error, both unchanged.
     */
    override fun invoke(adData: AdropAdData?, errorCode: AdropErrorCode?) {
        owner.loadAd(adData, errorCode)
    }
}
