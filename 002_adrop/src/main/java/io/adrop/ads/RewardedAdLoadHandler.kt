/*
 * Starts a rewarded ad request: touches the backfill loader first, then asks the SDK to load the
 * unit with an empty second argument, routing results through RewardedLoadFallback.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd

internal class RewardedAdLoadHandler : Function2<AdropRewardedAd, (AdropAdData?, AdropErrorCode?) -> Unit, Unit> {

    override fun invoke(rewardedAd: AdropRewardedAd, handler: (AdropAdData?, AdropErrorCode?) -> Unit) {
        // initializes the backfill store
        BackfillStore.backfillLoader
        val unitId = rewardedAd.getUnitId()
        val fallback = RewardedLoadFallback(handler, rewardedAd, unitId)
        AdropSdk.getInstance().loadAd(unitId, "", fallback)
    }

    companion object {
        val INSTANCE = RewardedAdLoadHandler()
    }
}
