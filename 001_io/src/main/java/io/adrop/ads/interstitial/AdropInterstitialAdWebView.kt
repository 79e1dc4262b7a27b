/*
 * Web view for interstitial creatives that holds close and click callbacks and its own MRAID
 * controller. createController returns the stored controller, or a new one if it has been cleared.
 * destroyView tears down in order: controller, callbacks, then the web view itself.
 */
package io.adrop.ads.interstitial

import android.content.Context
import android.util.AttributeSet
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

internal open class AdropInterstitialAdWebView(context: Context, attrs: AttributeSet?) :
    AdropWebView(context, attrs) {
    var onCloseRequested: (() -> Unit)? = null
    var onClickRequested: ((url: String) -> Unit)? = null
    var _mraidController: MraidController? = AdropInterstitialAdController(WeakReference(this));

    override fun createController(): MraidController {
        return this._mraidController ?: AdropInterstitialAdController(WeakReference(this));
    }

    fun setOnCloseRequestedListener(listener: () -> Unit) {
        this.onCloseRequested = listener;
    }

    fun setOnClickRequestedListener(listener: (url: String) -> Unit) {
        this.onClickRequested = listener;
    }

    /// Destroy view
    open fun destroyView() {
        // Because createController recreates a missing controller, a second destroyView builds and
        // destroys a fresh one.
        this.createController().destroy();
        this.onClickRequested = null;
        this.onCloseRequested = null;
        this._mraidController = null;
        this.destroy();
    }
}
