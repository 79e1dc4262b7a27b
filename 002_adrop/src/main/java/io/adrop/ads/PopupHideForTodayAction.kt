/*
 * Binds one popup activity to the static handleHideForToday call, so the pair can be passed as a
 * plain () -> Unit.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 닫기 처리 (handleHideForToday 호출)
 */
internal class PopupHideForTodayAction(
    private val activity: AdropPopupAdActivity,
) : () -> Unit {
    override fun invoke() {
        // Delegates to the activity's hide-for-today handling, which also closes the popup.
        AdropPopupAdActivity.handleHideForToday(activity)
    }
}
