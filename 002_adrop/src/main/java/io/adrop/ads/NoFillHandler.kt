package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * Handles the case where no ad fill is available.
 * Checks backfill configuration to select between the no-fill and backfill no-fill error code.
 */
internal class NoFillHandler(
    private val config: BackfillConfig,
    private val errorCode: AdropErrorCode?,
    private val callback: (AdropAdData?, AdropErrorCode) -> Unit
) : (Int, String) -> Unit {
    /**
     * The numeric code and the message are ignored.
     */
    override fun invoke(code: Int, message: String) {
        // Any stored backfill config forces the backfill no-fill code and ignores errorCode. With
        // no config, errorCode is used, or plain no-fill when it is null.
        val loadErrorCode = if (config.configs.isEmpty()) {
            errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
        } else {
            AdropErrorCode.ERROR_CODE_AD_BACKFILL_NO_FILL
        }
        // A null ad tells the callback that loading failed.
        callback(null, loadErrorCode)
    }
}
