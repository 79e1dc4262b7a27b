/*
 * Invoking it passes the stored ad to the adapter's onClicked handler.
 */
package io.adrop.ads

/**
 * owner의 콜백에 광고를 전달
 */
internal class CallbackInvoker(
    private val owner: PopupAdAdapter,
    private val ad: PopupAd
): () -> Unit {
    override fun invoke() {
        owner.onClicked.invoke(ad)
    }
}
