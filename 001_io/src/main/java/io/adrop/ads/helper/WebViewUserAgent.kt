/*
 * Yields the platform's default WebView user-agent string through a no-argument function, or
 * "unknown" when the lookup throws.
 */
package io.adrop.ads.helper

import android.webkit.WebSettings

import io.adrop.ads.AdropInternal

internal object WebViewUserAgent : () -> String {
    override fun invoke(): String {
        return try {
            // Looks it up from AdropInternal.api's application on every call, with no caching.
            WebSettings.getDefaultUserAgent(AdropInternal.api.application)
        } catch (e: Exception) {
            "unknown"
        }
    }
}
