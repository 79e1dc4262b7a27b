/*
 * Loads a batch of banner ads as a suspend function object. It requests ads for the unit, filters
 * them, then reports to the listener as a task on the SDK executor.
 */
package io.adrop.ads.banner

import android.content.Context
import io.adrop.ads.toAdropAdData
import io.adrop.ads.AdropSdk
import io.adrop.ads.model.AdropErrorCode

internal class BannerAdsLoader(
    private val sdk: AdropSdk,
    private val unitId: String,
    private val contextId: String?,
    private val listener: AdropBannerListener,
    private val context: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val response =
            sdk.adService.requestAds(unitId, contextId ?: "")
        // Drops null entries and ads lacking an id or creative, then keeps at most five. For
        // example, eight valid ads yield five banners.
        val adList =
            response.response?.data
                ?.requestAds
                .orEmpty()
                .filterNotNull()
                .filter { !it.id.isNullOrEmpty() && !it.creative.isNullOrEmpty() }
                .take(5)
        val errorCode = response.errorCode

        sdk.executor.execute {
            // An error code takes precedence even when ads came back. An empty filtered list is
            // reported as no fill.
            if (errorCode != null) {
                listener.onAdsFailedToReceive(errorCode)
                return@execute
            }

            if (adList.isEmpty()) {
                listener.onAdsFailedToReceive(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                return@execute
            }

            val banners = adList.map { ad ->
                AdropBanner(context, unitId, contextId).apply {
                    this.listener = this@BannerAdsLoader.listener
                    applyAdData(ad.toAdropAdData())
                }
            }
            listener.onAdsReceived(banners)
        }
    }
}
