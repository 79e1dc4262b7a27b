/*
 * Runs the splash view's timer only while at least half of the view is visible on screen. On close
 * it stops both timers and releases the view if it is already detached.
 */
package io.adrop.ads

import android.graphics.Rect
import io.adrop.ads.splash.AdropSplashAdView

internal class SplashVisibilityListener(private val view: AdropSplashAdView) : AdEventListener {
    override fun onAdShown() {
        // Visible percentage of the view, or -1 when it can't be measured
        val ratio = if (view.isShown) {
            val globalRect = Rect()
            view.getGlobalVisibleRect(globalRect)
            val visibleArea = globalRect.width() * globalRect.height()
            val totalArea = view.width * view.height
            // Example: a 200x200 view with 200x100 visible gives 20000 * 100 / 40000 = 50, which
            // starts the timer.
            if (totalArea != 0) visibleArea * 100 / totalArea else -1
        } else -1

        if (ratio >= 50) {
            view.startTimer()
        } else {
            view.stopTimer()
        }
    }

    override fun onAdClosed() {
        view.stopTimer()
        view.stopCloseTimer()
        if (!view.isAttachedToWindow) {
            view.release()
            return
        }
    }
}
