package io.adrop.ads

import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.model.AdropErrorCode

internal class RequestAdsResultCallback(
    private val receiver: PopupAdReceiver,
    private val unitId: String,
    private val requestAds: List<RequestAdsQuery.RequestAd?>
) : Function1<AdropErrorCode?, Unit> {
    override fun invoke(errorCode: AdropErrorCode?) {
        receiver.loading = false
        // A collected context counts as failure even without an error code.
        var failed = receiver.contextRef.get() == null || errorCode != null
        if (failed) {
            WebViewRegistry.scheduleRelease(unitId)
        }
        // Posts only if the first ad's id is unitId; first() throws on an empty list.
        if (requestAds.first()?.id == unitId)
            receiver.postEvent(
                if (failed) AdEventType.INVALID else AdEventType.VALID,
                errorCode
            )
    }
}
