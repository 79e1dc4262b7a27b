/*
 * A controlled web view whose controller is a NullMraidController bound to itself.
 */
package io.adrop.ads

import android.content.Context

internal class DefaultAdViewContainer(context: Context) : ControlledWebView(context, null) {

    override fun createController(): WebViewClientHolder = NullMraidController(this)
}
