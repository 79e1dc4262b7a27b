/*
 * Gives a () -> Boolean bound to one rewarded activity; its result tells the caller whether the
 * activity still took the result code.
 */
package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

internal class RewardedImpressionAction(private val activity: AdropRewardedAdActivity) : () -> Boolean {

    /**
     * Returns false with no side effect when the activity is finishing, destroyed or finished.
     * Otherwise it sends result code 3000 first.
     */
    override fun invoke(): Boolean {
        return if (activity.isFinishing || activity.isDestroyed || activity.finished) {
            false
        } else {
            activity.sendResultCode(3000)
            true
        }
    }
}
