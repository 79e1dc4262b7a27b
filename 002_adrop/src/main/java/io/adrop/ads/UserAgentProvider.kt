/*
 * Reads WebView's default user agent for the SDK context, and returns "unknown" if that call
 * throws.
 */
package io.adrop.ads

import android.webkit.WebSettings

internal object UserAgentProvider : () -> String {
    override fun invoke(): String =
        try {
            WebSettings.getDefaultUserAgent(AdropSdk.getInstance().getContext())
        } catch (e: Exception) {
            "unknown"
        }
}
