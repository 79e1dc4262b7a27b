package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 닫기 처리: 액션 코드 4008 전송 후 dismiss
 */
internal class PopupCloseAction(
    private val activity: AdropPopupAdActivity,
) : () -> Unit {
    override fun invoke() {
        // Always sends action 4008 first, then dismisses the popup.
        activity.sendAction(4008)
        activity.dismiss()
    }
}
