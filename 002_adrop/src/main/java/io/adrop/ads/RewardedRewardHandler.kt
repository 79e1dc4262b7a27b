/*
 * Binds one rewarded activity so that a reward callback raised elsewhere reaches its sendReward,
 * once per call.
 */
package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/**
 * `(Int, Int) -> Unit` callback that forwards both values to [AdropRewardedAdActivity.sendReward].
 */
internal class RewardedRewardHandler(
    private val activity: AdropRewardedAdActivity,
) : (Int, Int) -> Unit {
    override fun invoke(type: Int, amount: Int) {
        // Argument order matters: type goes first, then amount, unchanged.
        activity.sendReward(type, amount)
    }
}
