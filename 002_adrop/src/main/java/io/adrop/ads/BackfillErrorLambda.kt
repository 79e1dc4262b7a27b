package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class BackfillErrorLambda(
    private val config: BackfillConfig,
    private val errorCode: AdropErrorCode?,
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit
) : (Int, String) -> Unit {
    /**
     * With no backfill configs the original error is passed on, or no-fill if there was none.
     * Otherwise backfill no-fill is reported. code and message are ignored.
     */
    override fun invoke(code: Int, message: String) {
        val error = if (config.configs.isEmpty()) errorCode
            ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL else AdropErrorCode.ERROR_CODE_AD_BACKFILL_NO_FILL
        callback(null, error)
    }
}
