/*
 * Implements WebViewClientHolder with methods that keep no client and release nothing.
 */
package io.adrop.ads

import android.webkit.WebViewClient

internal class LoadingStateListener : WebViewClientHolder {

    init {
        val state = LoadState.LOADING
    }

    override fun attachClient(client: WebViewClient) {}

    override fun release() {}
}
