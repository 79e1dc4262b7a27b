package io.adrop.ads

/** Fetches the splash inventory, picks a creative from cache, preloads its image, then notifies the callback. */
internal class AdsLoader(
    private val owner: AdropSdk,
    private val adState: SplashAdLoader,
    private val callback: (TransactionRecord?, String?) -> Unit,
) {
    suspend fun load() {
        val result = owner.utilityLazy.requestAds(adState.unitId, "")
        // If a fetch started in the meantime, this result is dropped and neither state nor the
        // callback is touched.
        if (adState.isFetching()) return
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
        // If pick returns null, txId and campaignId are cleared and the callback receives null.
        val next = adState.getCache().pick(adInfos)
        adState.setTxId(next?.txId)
        adState.setCampaignId(next?.campaignId)
        val context = owner.getContext()
        val url = next?.creative.orEmpty()
        val onComplete = AdCompleteAction(adState, callback, next)
        // Without a creative URL there is nothing to preload.
        if (url.isEmpty()) {
            onComplete()
        } else {
            // Preloading runs on the SDK executor, and onComplete is handed to the downloader.
            AdropSdk.getInstance().executor.execute(CachedImageDownloader(context, url, onComplete))
        }
    }
}
