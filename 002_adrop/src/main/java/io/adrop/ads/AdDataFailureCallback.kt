/*
 * Invoking this two-argument callback passes the owning receiver, the ad data and the error code
 * to validateAndLoad, as the error callback does.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class AdDataFailureCallback(
    private val owner: InterstitialAdResultReceiver
) : Function2<AdropAdData?, AdropErrorCode?, Unit> {
    override fun invoke(adData: AdropAdData?, err: AdropErrorCode?) {
        InterstitialAdResultReceiver.validateAndLoad(owner, adData, err)
    }
}
