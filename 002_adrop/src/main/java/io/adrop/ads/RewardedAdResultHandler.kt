/*
 * Saves a backfill rewarded result's show handler under its ad before running the callback, so the
 * handler is ready when the callback gets the ad data with no error.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillRewardedAdResult
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd

/**
 * Stores the show handler of a backfill rewarded ad and forwards its ad data to the callback.
 */
internal class RewardedAdResultHandler(
    private val ad: AdropRewardedAd,
    private val callback: (adData: AdropAdData?, error: AdropErrorCode?) -> Unit
) : (BackfillRewardedAdResult) -> Unit {

    override fun invoke(result: BackfillRewardedAdResult) {
        BackfillStore.rewardedShowHandlers[ad] = result.showHandler
        callback(result.adData, null)
    }
}
