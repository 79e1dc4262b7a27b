/*
 * Backfill failure callback: it ignores the provider's code and message and passes a null ad with
 * a chosen error to callback.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

class BackfillFailureHandler(
	private val config: BackfillConfig,
	private val errorCode: AdropErrorCode?,
	private val callback: Function2<AdropAdData?, AdropErrorCode?, Unit>
) : Function2<Int, String, Unit> {
	override fun invoke(code: Int, message: String) {
		// Empty configs with a null errorCode give NO_FILL, while any config present gives
		// BACKFILL_NO_FILL.
		val failError = if (config.configs.isEmpty()) {
			errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
		} else {
			AdropErrorCode.ERROR_CODE_AD_BACKFILL_NO_FILL
		}
		callback(null, failError)
	}
}
