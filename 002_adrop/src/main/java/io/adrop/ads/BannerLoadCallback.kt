/*
 * Passes a loaded ad with a non-empty id straight to the caller. Otherwise it tries the backfill
 * loader for this unit, or reports the given error when no loader is set, using no-fill if that
 * error is null.
 */
package io.adrop.ads

import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class BannerLoadCallback(
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit,
    private val banner: AdropBanner,
    private val unitId: String
) : (AdropAdData?, AdropErrorCode?) -> Unit {
        override fun invoke(data: AdropAdData?, code: AdropErrorCode?) {
        if (data != null && !data.id.isNullOrEmpty()) {
            callback(data, null)
        } else {
            BackfillStore.backfillLoader.let {
                if (it == null) {
                    callback(null, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                    return
                }

                val config = BackfillStore.loadConfig(unitId)
                // Backfill success comes back through AdCallback with a null error.
                it.loadBanner(config, banner, AdCallback(callback), BackfillErrorLambda(config, code, callback))
            }
        }
    }
}
