package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd

internal class RewardedAdLoadHandler : Function2<AdropRewardedAd, (AdropRewardedAd, AdropErrorCode?) -> Unit, Unit> {

    override fun invoke(rewardedAd: AdropRewardedAd, handler: (AdropRewardedAd, AdropErrorCode?) -> Unit) {
        // initializes the backfill store
        BackfillStore.loader
        val unitId = rewardedAd.unitId
        // Load results reach the caller's handler only through this fallback, which carries the ad
        // and unit id.
        val fallback = RewardedLoadFallback(handler, rewardedAd, unitId)
        AdropSdk.getInstance().loadAd(unitId, "", fallback)
    }

    companion object {
        val INSTANCE = RewardedAdLoadHandler()
    }
}
