package io.adrop.ads.nativeAd

import io.adrop.ads.AdropSdk
import io.adrop.ads.model.AdropAdData
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts down pending ad loads; when the last one completes, delivers all ads
 * to [AdropNativeAdListener.onAdsReceived] through the SDK executor.
 */
internal class PendingAdsCallback(
    private val remainingCount: AtomicInteger,
    private val listener: AdropNativeAdListener,
    private val results: List<Pair<AdropNativeAd, AdropAdData>>
) : () -> Unit {

    /**
     * The counter is shared by every callback of one batch. Only the call that reaches exactly
     * zero delivers. Results arrive in request order, whatever order the loads finish in.
     */
    fun onAdDone() {
        if (remainingCount.decrementAndGet() == 0) {
            AdropSdk.getInstance().executor.execute {
                listener.onAdsReceived(results.map { it.first })
            }
        }
    }

    override fun invoke() = onAdDone()
}
