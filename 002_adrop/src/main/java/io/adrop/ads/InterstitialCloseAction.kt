/*
 * Closes the interstitial only once. Its closed flag turns repeat calls into no-ops. It cancels
 * the impression debouncer, sends action 2002, finishes the activity, and schedules the WebView's
 * release.
 */
package io.adrop.ads

import io.adrop.ads.interstitial.AdropInterstitialAdActivity

internal class InterstitialCloseAction(private val activity: AdropInterstitialAdActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.closed) {
            activity.closed = true
            activity.impressionDebouncer.cancel()
            activity.sendAction(2002)
            activity.finish()
            WebViewRegistry.scheduleRelease(activity.txId)
        }
    }
}
