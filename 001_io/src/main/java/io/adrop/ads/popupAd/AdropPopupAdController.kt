/*
 * Implements MraidController with empty bodies, so attaching a client, configuration changes and
 * destroy all do nothing.
 */
package io.adrop.ads.popupAd

import android.webkit.WebViewClient
import io.adrop.ads.webview.mraid.MraidController

class AdropPopupAdController : MraidController {
    override fun attachWebViewClient(client: WebViewClient) {
    }

    override fun onConfigurationChanged() {
    }

    override fun destroy() {
    }
}
