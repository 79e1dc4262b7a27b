/*
 * Web view that carries close and click listeners and a bridge controller, all released on
 * destroy.
 */
package io.adrop.ads

import android.content.Context
import java.lang.ref.WeakReference

internal open class MraidWebView(context: Context) : ControlledWebView(context, null) {
    var onCloseRequestedListener: (() -> Unit)? = null
    var onClickRequestedListener: ((String) -> Unit)? = null

    var _mraidController: WebViewClientHolder? = WebViewBridge(WeakReference(this))

    override fun createController(): WebViewClientHolder {
        return _mraidController ?: WebViewBridge(WeakReference(this))
    }

    open fun destroyWebView() {
        // createController falls back to a fresh bridge when the field is null, so a second
        // destroy still gets a controller to close.
        createController().onClose()
        onClickRequestedListener = null
        onCloseRequestedListener = null
        _mraidController = null
        destroy()
    }
}
