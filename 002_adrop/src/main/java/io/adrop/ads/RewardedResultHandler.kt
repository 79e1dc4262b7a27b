package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedResultHandler(private val activity: AdropRewardedAdActivity) :
	Function1<Boolean, Unit> {
	/**
	 * adsDisabled is passed unchanged to setMuted.
	 */
	override fun invoke(adsDisabled: Boolean) {
		AdropRewardedAdActivity.instanceCount
		activity.setMuted(adsDisabled)
	}
}
