/*
 * Same shape as PopupVideoEndHandler, sending its own action code once per call.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 Activity에 코드 4009 전달 콜백
 */
internal class PopupVideoStartHandler(private val activity: AdropPopupAdActivity) : () -> Unit {
    override fun invoke() { activity.sendAction(4009) }
}
