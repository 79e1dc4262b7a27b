/*
 * Lets a (Boolean) -> Unit callback drive the rewarded activity's setMuted directly, once per
 * call.
 */
package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedMuteHandler(private val activity: AdropRewardedAdActivity) :
	Function1<Boolean, Unit> {
	/**
	 * muted is passed unchanged to setMuted.
	 */
	override fun invoke(muted: Boolean) {
		activity.setMuted(muted)
	}
}
