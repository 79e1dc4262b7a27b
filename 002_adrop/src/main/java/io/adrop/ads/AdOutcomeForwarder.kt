package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Fetch callback that forwards the result to the owning [RewardedAdReceiver].
 */
internal class AdOutcomeForwarder(
    private val owner: RewardedAdReceiver,
) : (AdropAdData?, AdropErrorCode?) -> Unit {
    /**
     * Data and error go to the owner's static handler unchanged; both may be null.
     */
    override fun invoke(adData: AdropAdData?, errorCode: AdropErrorCode?) {
        RewardedAdReceiver.onAdDataReceived(owner, adData, errorCode)
    }
}
