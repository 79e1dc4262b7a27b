/*
 * Measures how much of the banner host is on screen when the banner is shown. At 50% or more it
 * starts the banner's impression timer, and otherwise it stops it. The result is passed to the
 * host, and a partly visible video creative is reloaded. Closing stops the timer and marks the
 * host not visible.
 */
package io.adrop.ads

import android.graphics.Rect
import io.adrop.ads.banner.AdropBanner

internal class BannerImpressionListener(
    private val banner: AdropBanner
) : AdEventListener {
    override fun onAdShown() {
        val host = banner._host
        val visibilityPercentage = if (host.isShown) {
            val rect = Rect()
            host.getGlobalVisibleRect(rect)
            val visibleArea = rect.width() * rect.height()
            val totalArea = host.width * host.height
            // For example, a 300x250 host with 300x125 visible gives 50, which counts as visible.
            // A zero-size or hidden host gives -1.
            if (totalArea != 0) visibleArea * 100 / totalArea else -1
        } else -1

        val visibility = (visibilityPercentage >= 50)

        if (visibility) {
            banner.startImpressionTimer()
        } else {
            banner.stopImpressionTimer()
        }

        banner.host?.setVisibilityCallback(visibility)

        val adWebView = banner.host
        if (visibilityPercentage > 0 && adWebView != null) {
            adWebView.adData?.creative?.let {
                if (AdPlayerManager.containsVideoMarkup(it)) {
                    adWebView.loadCreative(it)
                }
            }
        }
    }

    override fun onAdClosed() {
        banner.stopImpressionTimer()
        banner.host?.setVisibilityCallback(false)
    }
}
