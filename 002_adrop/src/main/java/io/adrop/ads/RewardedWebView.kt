/*
 * Adapts the MRAID WebView for rewarded ads: a weakly held JsBridge is installed as controller at
 * construction and reused by createController; teardown clears reward and mute listeners first.
 */
package io.adrop.ads

import android.content.Context
import java.lang.ref.WeakReference

internal class RewardedWebView(context: Context) : MraidWebView(context) {

    var onRewardRequestedListener: ((earnType: Int, amount: Int) -> Unit)? = null
    var onMuteRequestedListener: ((mute: Boolean) -> Unit)? = null

    init {
        _mraidController = JsBridge(WeakReference(this))
    }

    override fun createController(): WebViewClientHolder =
        _mraidController ?: JsBridge(WeakReference(this))

    override fun destroyWebView() {
        onRewardRequestedListener = null
        onMuteRequestedListener = null
        super.destroyWebView()
    }
}
