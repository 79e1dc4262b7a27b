/*
 * Contract for the MRAID controller that an AdropWebView creates and notifies.
 */
package io.adrop.ads.webview.mraid

import android.webkit.WebViewClient

interface MraidController {
    fun attachWebViewClient(client: WebViewClient?)
    fun onConfigurationChanged()
    fun destroy()
}
