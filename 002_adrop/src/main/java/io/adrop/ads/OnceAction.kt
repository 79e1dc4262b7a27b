/*
 * Calls the callback's onAdDone at most once per shared flag, even across threads, by flipping the
 * flag with compareAndSet.
 */
package io.adrop.ads

import io.adrop.ads.nativeAd.PendingAdsCallback
import java.util.concurrent.atomic.AtomicBoolean

internal class OnceAction(private val executed: AtomicBoolean, private val callback: PendingAdsCallback) : () -> Unit {


    override fun invoke() {
        if (executed.compareAndSet(false, true)) {
            callback.onAdDone()
        }
    }
}
