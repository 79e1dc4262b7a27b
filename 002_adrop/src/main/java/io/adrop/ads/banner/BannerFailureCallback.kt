/*
 * Function object that reports an error code to the banner listener's onAdsFailedToReceive, as a
 * task on the SDK executor rather than inline.
 */
package io.adrop.ads.banner

import io.adrop.ads.AdropSdk
import io.adrop.ads.model.AdropErrorCode

internal class BannerFailureCallback(
    private val sdk: AdropSdk,
    private val listener: AdropBannerListener,
) : (AdropErrorCode) -> Unit {
    override fun invoke(code: AdropErrorCode) {
        sdk.executor.execute {
            listener.onAdsFailedToReceive(code)
        }
    }
}
