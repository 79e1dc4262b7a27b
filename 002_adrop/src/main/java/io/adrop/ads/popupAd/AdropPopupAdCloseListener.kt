/*
 * Default-empty callbacks, so a host overrides only the close events it cares about; each one
 * receives the popup that was closed.
 */
package io.adrop.ads.popupAd

/** How a shown popup was closed: its close button, a tap on the dimmed area, or "don't show again today". */
interface AdropPopupAdCloseListener {
    fun onClosed(ad: AdropPopupAd) {}
    fun onDimClicked(ad: AdropPopupAd) {}
    fun onTodayOffClicked(ad: AdropPopupAd) {}
}
