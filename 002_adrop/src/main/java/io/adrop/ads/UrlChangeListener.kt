/*
 * Stores each new URL as the host's destination override, then records a click.
 */
package io.adrop.ads

internal class UrlChangeListener constructor(private val host: AdropWebView) : UrlLoadListener {
    override fun onUrl(url: String) {
        host.destinationUrlOverride = url
        host.recordClick()
    }
}
