/*
 * Lets code holding a PopupAd report its click to the popup activity; no other field of the ad is
 * used.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 광고 콜백 (광고 ID를 Activity에 전달)
 */
internal class PopupAdClickHandler(private val activity: AdropPopupAdActivity) : (PopupAd) -> Unit {
    override fun invoke(ad: PopupAd) { activity.sendClickEvent(ad.id) }
}
