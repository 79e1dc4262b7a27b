package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Result callback that forwards the loaded data to the owner.
 */
internal class AdResultForwarder(
    private val owner: RewardedAdReceiver,
) : (AdropAdData?, AdropErrorCode?) -> Unit {
    override fun invoke(adData: AdropAdData?, errorCode: AdropErrorCode?) {
        // Hands the owner, the data and the error to the static handler; data and error may both
        // be null.
        RewardedAdReceiver.onAdDataReceived(owner, adData, errorCode)
    }
}
