/*
 * Turns a backfill loader's (code, message) failure into the ad's failure callback, always with a
 * null transaction id.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.model.AdropErrorCode

class BackfillFailureLambda(
    private val config: BackfillConfig,
    private val errorCode: AdropErrorCode?,
    private val onFailure: (txId: String?, errorCode: AdropErrorCode) -> Unit
) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        // The backfill code and message are dropped: with no backfill configs the stored error (or
        // AD_NO_FILL if null) is reported, otherwise BACKFILL_NO_FILL.
        onFailure(null, if (config.configs.isEmpty()) (errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL) else AdropErrorCode.ERROR_CODE_AD_BACKFILL_NO_FILL)
    }
}
