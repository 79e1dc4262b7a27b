/*
 * Turns a page navigation into a click and destination open, but only when the host allows clicks.
 */
package io.adrop.ads

/**
 * Listener for URL navigation
 */
internal class UrlNavigationListener(private val host: NativeAdWebView) : UrlLoadListener {

    override fun onUrl(url: String) {
        if (host.canHandleClick()) {
            host.handleClick()
            host.openDestination(null)
        }
    }
}
