/*
 * Requests the splash ad list for adState.unitId, turns each entry into a TransactionRecord and
 * hands the whole list to adState.cache.saveAds. Unlike AdsLoader, it never checks
 * adState.finished, never touches txId or campaignId and calls no callback.
 */
package io.adrop.ads

/** Refreshes the cached splash inventory for the configured unit. */
internal class AdsUpdater(
    private val sdk: AdropSdk,
    private val adState: SplashAdLoader,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val result = sdk.adService.requestAds(adState.unitId, "")
        // A failed request leaves the cache as it was; only a result with no error code reaches
        // saveAds.
        if (result.errorCode != null) return
        val requestAds = result.response?.data?.requestAds
        val adInfos =
            requestAds?.map {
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
                    // A null entry still takes a slot in the list, as a default TransactionRecord.
                    TransactionRecord()
                }
            } ?: emptyList()
        // An empty or missing list is still passed to saveAds.
        adState.cache.saveAds(adInfos)
    }
}
