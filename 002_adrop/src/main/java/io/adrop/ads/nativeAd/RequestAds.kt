/*
 * Fetches a batch of native ads for one unit and turns each kept ad into a loading AdropNativeAd.
 * The network call runs in the caller's coroutine, and everything after it runs on the SDK's
 * executor. There, an error or an empty batch goes straight to the listener; otherwise each ad is
 * loaded through its controller.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import io.adrop.ads.toAdropAdData
import io.adrop.ads.AdropSdk
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import java.util.concurrent.atomic.AtomicInteger

/**
 * Requests up to five native ads and loads each one, reporting the result to [adListener].
 */
internal suspend fun requestAds(
    sdk: AdropSdk,
    adUnitId: String,
    contextId: String?,
    adListener: AdropNativeAdListener,
    context: Context
) {
    // A null contextId is sent as an empty string.
    val response = sdk.adService.requestAds(adUnitId, contextId ?: "")

    val data = response.response?.data
    // The list is read only when both the response and its data exist. A null requestAds counts as
    // an empty list, which ends in no-fill unless an error code was set.
    val ads = if (response.response != null && data != null) {
        data.requestAds.orEmpty()
    } else {
        emptyList()
    }

    // Nulls and ads without an id are dropped before the cap. With 7 returned and 2 lacking ids,
    // all 5 remaining ads are kept.
    val successfulAds = ads.filterNotNull()
        .filter { !it.id.isNullOrEmpty() }
        .take(5)

    sdk.executor.execute {
        // An error code wins even when ads were also returned.
        if (response.errorCode != null) {
            adListener.onAdsFailedToReceive(response.errorCode)
            return@execute
        }

        if (successfulAds.isEmpty()) {
            adListener.onAdsFailedToReceive(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return@execute
        }

        // Each ad calls its callback once, so the count starts at the number of ads.
        val pendingCount = AtomicInteger(successfulAds.size)
        // Each pair holds a new ad with the data it will load. Every ad also gets adListener, so
        // its own events reach the batch's listener.
        val adsWithData = ArrayList<Pair<AdropNativeAd, AdropAdData>>(successfulAds.size)

        // Every ad is created before any load starts, so the shared results list is complete even
        // if an early load finishes at once.
        successfulAds.forEach { ad ->
            AdropNativeAd(context, adUnitId, contextId)
                .apply { this.listener = adListener }
                .also { adsWithData.add(it to ad.toAdropAdData()) }
        }

        // Each ad gets its own PendingAdsCallback, but all of them share pendingCount and
        // adsWithData.
        adsWithData.forEach { (ad, adData) ->
            val done = PendingAdsCallback(pendingCount, adListener, adsWithData)
            ad.controller.also { ctrl ->
                ctrl.clickInProgress = false
                // clickInProgress is cleared just before, so each ad starts its load with no click
                // marked.
                ctrl.loadWithCallback(adData, done)
            }
        }
    }
}
