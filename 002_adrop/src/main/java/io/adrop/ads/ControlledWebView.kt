/*
 * A WebView with a fully transparent background. Each time a WebViewClient is set, it builds a new
 * controller from createController and gives it the client before installing that client.
 * Configuration changes get only the default WebView handling, and subclasses can't override it.
 */
package io.adrop.ads

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

abstract class ControlledWebView(
    context: Context,
    attrs: AttributeSet?,
) : WebView(context, attrs) {
    abstract fun createController(): WebViewClientHolder
    var controller: WebViewClientHolder? = null

    override fun setWebViewClient(client: WebViewClient) {
        controller = createController().also { it.setClient(client) }
        super.setWebViewClient(client)
    }

    init {
        setBackgroundColor(Color.parseColor("#00ffffff"))
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
