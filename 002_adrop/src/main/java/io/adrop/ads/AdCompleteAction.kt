package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

/** Delivers the chosen ad to the callback and stops the timer, unless [SplashAdLoader.finished] is set. */
internal class AdCompleteAction(
    private val adState: SplashAdLoader,
    private val onComplete: (TransactionRecord?, AdropErrorCode?) -> Unit,
    private val ad: TransactionRecord?,
) : () -> Unit {
    override fun invoke() {
        // Once the load timed out this does nothing. The callback, loaded flag and timer stay
        // untouched.
        if (!adState.finished) {
            onComplete(ad, null)
            adState.loaded = true
            adState.timer?.cancel()
            adState.timer = null
        }
    }
}
