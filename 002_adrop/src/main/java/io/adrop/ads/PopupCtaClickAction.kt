/*
 * Reports a click for the creative the popup currently shows. With no creatives it does nothing,
 * which also avoids a modulo by zero.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 현재 보이는 크리에이티브의 id로 클릭 이벤트 전달
 */
internal class PopupCtaClickAction(
    private val activity: AdropPopupAdActivity,
) : () -> Unit {
    override fun invoke() {
        if (activity.creatives.isNotEmpty()) {
            val pos = activity.getFirstVisiblePosition()
            // Wraps into creatives, e.g. 7 % 3 = 1; a negative position falls back to 0.
            val n = if (pos >= 0) pos % activity.creatives.size else 0
            activity.sendClickEvent(activity.creatives[n].id)
        }
    }
}
