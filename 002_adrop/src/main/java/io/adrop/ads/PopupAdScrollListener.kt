/*
 * When a popup ad's RecyclerView stops scrolling, maps the first visible position onto the items
 * list. It then updates the page counter, schedules the video restart and refreshes the
 * call-to-action text for that page.
 */
package io.adrop.ads

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * RecyclerView 스크롤이 멈추면 현재 페이지 표시 및 상태 갱신
 */
internal class PopupAdScrollListener(
    private val activity: AdropPopupAdActivity,
    private val items: ArrayList<*>,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int,
    ) {
        super.onScrollStateChanged(recyclerView, newState)
        // Dragging and settling states are ignored, so the updates run once per stop, not on every
        // frame.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val cur = activity.getFirstVisiblePosition()
        // The modulo wraps positions past the list, e.g. position 7 with 3 items gives page 1,
        // shown as "2".
        val n = cur % items.size
        activity.findViewById<TextView>(R.id.adrop_popup_ad_current).text = "${n + 1}"
        activity.scheduleVideoRestart(n)
        activity.updateCtaText(n)
    }
}
