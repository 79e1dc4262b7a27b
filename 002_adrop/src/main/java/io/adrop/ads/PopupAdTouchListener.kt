/*
 * Pauses the popup activity's auto-scroll while a finger is down and restarts it on release or
 * cancel. On release it also refreshes the page counter from the first visible position, wrapped
 * by the size of items.
 */
package io.adrop.ads

import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.popupAd.AdropPopupAdActivity

/**
 * 팝업 터치 시 자동스크롤 pause/resume + 인디케이터 업데이트
 */
internal class PopupAdTouchListener(
    private val activity: AdropPopupAdActivity,
    private val items: ArrayList<*>,
) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(
        rv: RecyclerView,
        e: MotionEvent,
    ): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> activity.stopAutoScroll()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                activity.startAutoScroll()
                // For example, position 5 with 4 items gives page 1, shown as "2".
                val n = activity.getFirstVisiblePosition() % items.size
                activity.findViewById<TextView>(R.id.adrop_popup_ad_current).text = "${n + 1}"
            }
        }
        // Returning false never claims the gesture, so RecyclerView keeps scrolling normally and
        // onTouchEvent below has nothing to do.
        return false
    }

    override fun onTouchEvent(
        rv: RecyclerView,
        e: MotionEvent,
    ) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
