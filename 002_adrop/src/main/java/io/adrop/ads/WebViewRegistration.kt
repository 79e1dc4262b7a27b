/*
 * Null until the add-on sets a handler; @Volatile makes that write visible to later readers on any
 * thread.
 */
package io.adrop.ads

import android.webkit.WebView

/**
 * Holds the handler that [Adrop.registerWebView] hands a host's web view to; the backfill add-on
 * sets it through [AdropBackfillBridge.setWebViewRegisterHandler].
 */
internal object WebViewRegistration {
    @Volatile
    var handler: ((WebView) -> Unit)? = null
}
