/*
 * Lets a no-argument callback forward to the popup activity's sendAction, once per call.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 Activity에 코드 4010 전달 콜백
 */
internal class PopupVideoEndHandler(private val activity: AdropPopupAdActivity) : () -> Unit {
    override fun invoke() { activity.sendAction(4010) }
}
