package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

/** Fetches the splash inventory, picks a creative from cache, preloads its image, then notifies the callback. */
internal class AdsLoader(
    private val sdk: AdropSdk,
    private val adState: SplashAdLoader,
    private val callback: (TransactionRecord?, AdropErrorCode?) -> Unit,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = sdk.adService.requestAds(adState.unitId, "")
        // If the load timed out in the meantime, this result is dropped and neither state nor the
        // callback is touched.
        if (adState.finished) return
        val requestAds = result.response?.data?.requestAds
        val adInfos =
            requestAds?.map {
                // A null entry becomes a default record, so the list keeps the response's length
                // and order.
                if (it != null) {
                    TransactionRecord(
                        txId = it.id,
                        creative = it.creative.orEmpty(),
                        startTime = parseLong(it.campaignStartTime) ?: 0,
                        endTime = parseLong(it.campaignEndTime) ?: 0,
                        closeTime = it.splashCloseTime ?: 0,
                        campaignId = it.cpId.orEmpty(),
                    )
                } else {
                    TransactionRecord()
                }
            } ?: emptyList()
        // If findValidAd returns null, txId and campaignId are cleared and the callback receives null.
        val next = adState.cache.findValidAd(adInfos)
        adState.txId = next?.txId
        adState.campaignId = next?.campaignId
        val context = sdk.getContext()
        val url = next?.creative.orEmpty()
        val onComplete = AdCompleteAction(adState, callback, next)
        // Without a creative URL there is nothing to preload.
        if (url.isEmpty()) {
            onComplete()
        } else {
            // Preloading runs here, off the main thread, and onComplete is handed to the downloader.
            CachedImageDownloader(context, url, onComplete).download()
        }
    }
}
