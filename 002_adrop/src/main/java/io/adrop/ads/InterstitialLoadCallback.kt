/*
 * Receives the outcome of a creative load and clears loading. If the context is gone, the web view
 * is released; otherwise an error fails the ad and success reports it valid.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

internal class InterstitialLoadCallback(
    val receiver: InterstitialAdResultReceiver,
    val txId: String,
) : Function1<AdropErrorCode?, Unit> {

    override fun invoke(errorCode: AdropErrorCode?) {
        receiver.loading = false
        val ctx = receiver.contextRef.get()
        if (ctx == null) {
            WebViewRegistry.scheduleRelease(txId)
            return
        }
        if (errorCode != null) {
            receiver.adData = null
            receiver.dispatchEvent(AdEventType.INVALID, errorCode)
        } else {
            receiver.dispatchEvent(AdEventType.VALID, null)
        }
    }
}
