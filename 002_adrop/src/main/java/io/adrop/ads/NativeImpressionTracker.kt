/*
 * Ties shown and closed events to native impression tracking. The impression timer runs, and the
 * controller is told the ad is visible, only while at least half the view shows.
 */
package io.adrop.ads

import android.graphics.Rect

import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView

class NativeImpressionTracker(
	private val view: AdropNativeAdView,
	private val nativeAd: AdropNativeAd
) : AdEventListener {
	override fun onAdShown() {
		val visibilityPercent = if (view.isShown) {
			val rect = Rect()
			view.getGlobalVisibleRect(rect)
			val visibleArea = rect.height() * rect.width()
			val totalArea = view.height * view.width
			// Zero area gives -1, so the timer stops. For example, 1080x300 visible of a 1080x600
			// view gives 50.
			if (totalArea != 0) (visibleArea * 100) / totalArea else -1
		} else {
			-1
		}

		if (visibilityPercent >= 50) {
			view.startImpressionTimer(nativeAd)
			nativeAd.controller.notifyVisibility(true)
			return
		}

		view.stopImpressionTimer()
		nativeAd.controller.notifyVisibility(false)
	}

	override fun onAdClosed() {
		view.stopImpressionTimer()
		nativeAd.controller.notifyVisibility(false)
	}
}
