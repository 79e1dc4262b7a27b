package io.adrop.ads

/** Delivers the chosen ad to the callback and stops the timer, unless [SplashAdLoader.isFetching] is set. */
internal class AdCompleteAction(
    private val adState: SplashAdLoader,
    private val onComplete: (TransactionRecord?, String?) -> Unit,
    private val ad: TransactionRecord?,
) : () -> Unit {
    override fun invoke() {
        // While a fetch is running this does nothing. The callback, loaded flag and timer stay
        // untouched.
        if (!adState.isFetching()) {
            onComplete(ad, null)
            adState.setLoaded(true)
            adState.getTimer()?.cancel()
            adState.setTimer(null)
        }
    }
}
