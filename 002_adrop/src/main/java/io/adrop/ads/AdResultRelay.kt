package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Forwards ad loading results to the owning NativeAdWebView via [NativeAdWebView.loadAd].
 */
internal class AdResultRelay(
    private val owner: NativeAdWebView,
) : (AdropAdData?, AdropErrorCode?) -> Unit {
    /**
     * Data and error pass through unchanged, and either one may be null.
     */
    override fun invoke(adData: AdropAdData?, errorCode: AdropErrorCode?) {
        owner.loadAd(adData, errorCode)
    }
}
