/*
 * Each call acts only on the current flag, so repeated true calls stop auto-scroll again instead
 * of toggling it.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * Boolean 값에 따라 auto-scroll 정지 또는 시작
 */
internal class PopupVideoPlayHandler(private val activity: AdropPopupAdActivity) : (Boolean) -> Unit {
    override fun invoke(playing: Boolean) {
        if (playing) activity.stopAutoScroll() else activity.startAutoScroll()
    }
}
