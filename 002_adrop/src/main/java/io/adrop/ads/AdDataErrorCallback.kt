/*
 * Forwards an ad-data result and its error code, together with the owning interstitial receiver,
 * to validateAndLoad when invoked as a two-argument callback.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class AdDataErrorCallback(
    private val owner: InterstitialAdResultReceiver
) : Function2<AdropAdData?, AdropErrorCode?, Unit> {
    override fun invoke(adData: AdropAdData?, err: AdropErrorCode?) {
        InterstitialAdResultReceiver.validateAndLoad(owner, adData, err)
    }
}
