/*
 * Base WebView for ads that builds its MRAID controller whenever a WebViewClient is set, and
 * forwards configuration changes to that controller. Subclasses choose through createController
 * which controller, if any, is used.
 */
package io.adrop.ads.webview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adrop.ads.webview.mraid.MraidController

abstract class AdropWebView : WebView {
    var controller: MraidController? = null

    init {
        setBackgroundColor(Color.parseColor("#00ffffff"))
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    abstract fun createController(): MraidController?

    override fun setWebViewClient(client: WebViewClient) {
        // Each call replaces the controller, so it exists only after setWebViewClient, and a null
        // result leaves it null.
        controller = createController()
        controller?.attachWebViewClient(client)
        super.setWebViewClient(client)
    }

    final override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        controller?.onConfigurationChanged()
    }
}
