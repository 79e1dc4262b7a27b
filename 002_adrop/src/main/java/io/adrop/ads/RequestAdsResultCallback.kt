package io.adrop.ads

import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.model.AdropErrorCode

/**
 * Finishes a popup ad load. It clears the receiver's loading flag and counts the load as failed
 * when the receiver's context is gone or an error code arrived. On failure it schedules release of
 * the ad's web view, then posts VALID or INVALID with the error code.
 */
internal class RequestAdsResultCallback(
    private val receiver: PopupAdReceiver,
    private val adId: String,
    private val requestAds: List<RequestAdsQuery.RequestAd?>
) : Function1<AdropErrorCode?, Unit> {
    override fun invoke(errorCode: AdropErrorCode?) {
        receiver.loading = false
        var failed = receiver.contextRef.get() == null || errorCode != null
        if (failed) {
            WebViewRegistry.scheduleRelease(adId)
        }
        // Posts only if the first ad's id is adId; first() throws on an empty list.
        if (requestAds.first()?.id == adId)
            receiver.postEvent(
                if (failed) AdEventType.INVALID else AdEventType.VALID,
                errorCode
            )
    }
}
