/*
 * Measures how much of a view is on screen and supplies outline providers that clip a view to
 * rounded corners; the percentage is 0–100, or -1 when not shown or sizeless.
 */
package io.adrop.ads.helper

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

internal object ViewUtils {
    fun getVisiblePercent(view: View): Int {
        return if (view.isShown) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val actuallyVisibleArea = rect.width() * rect.height()
            val wholeViewArea = view.width * view.height
            if (wholeViewArea == 0) {
                // A view without size is not considered visible.
                return -1
            }
            (actuallyVisibleArea * 100) / wholeViewArea
        } else {
            -1
        }
    }

    class RoundTopOutline(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            val width = view?.width ?: 0
            val height = view?.height ?: 0
            // Extending the rectangle one radius below the view pushes the bottom corners out of
            // bounds, so only the top corners show as rounded.
            outline?.setRoundRect(0, 0, width, height + radius.toInt(), radius)
        }
    }

    class RoundAllOutline(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            val width = view?.width ?: 0
            val height = view?.height ?: 0
            outline?.setRoundRect(0, 0, width, height, radius)
        }
    }
}
