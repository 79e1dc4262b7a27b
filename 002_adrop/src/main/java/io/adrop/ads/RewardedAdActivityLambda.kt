package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/**
 * `(Int, Int) -> Unit` callback that forwards both values to [AdropRewardedAdActivity.sendReward].
 */
internal class RewardedAdActivityLambda(
    private val activity: AdropRewardedAdActivity,
) : (Int, Int) -> Unit {
    override fun invoke(resultCode: Int, availableHours: Int) {
        // Argument order matters: resultCode goes first, then availableHours, unchanged.
        activity.sendReward(resultCode, availableHours)
    }
}
