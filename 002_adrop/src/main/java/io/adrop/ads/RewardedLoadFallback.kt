/*
 * Wraps a rewarded-ad load callback. A primary ad with a non-empty id goes straight through.
 * Otherwise the registered backfill loader runs with the unit's config, or the callback gets an
 * error when no loader exists.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.backfill.BackfillLoader
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd

class RewardedLoadFallback(
	private val callback: Function2<AdropAdData?, AdropErrorCode?, Unit>,
	private val rewardedAd: AdropRewardedAd,
	private val unitId: String
) : Function2<AdropAdData?, AdropErrorCode?, Unit> {
	override fun invoke(primaryAdData: AdropAdData?, primaryError: AdropErrorCode?) {
		if (primaryAdData != null && !primaryAdData.id.isNullOrEmpty()) {
			callback(primaryAdData, null)
			return
		}

		val loader: BackfillLoader? = BackfillStore.backfillLoader
		if (loader == null) {
			// Keeps the primary error when present, otherwise uses ERROR_CODE_AD_NO_FILL.
			callback(null, primaryError ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
			return
		}

		// The config is looked up by unitId on every fallback.
		val config: BackfillConfig = BackfillStore.loadConfig(unitId)
		loader.loadRewarded(
			config,
			rewardedAd,
			RewardedAdResultHandler(rewardedAd, callback),
			NoFillHandler(config, primaryError, callback)
		)
	}
}
