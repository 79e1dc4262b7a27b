/*
 * Divides the system display height in pixels by the SDK context's density, e.g. 2400 px at
 * density 3.0 gives 800.0 dp.
 */
package io.adrop.ads

import android.content.res.Resources

/**
 * ScreenHeightDp — 현재 화면 높이 (dp)
 */
internal object ScreenHeightDp : () -> Double {
    override fun invoke(): Double {
        val displayMetrics = Resources.getSystem().displayMetrics
        val context = AdropSdk.getInstance().getContext()
        val heightPixels = displayMetrics.heightPixels.toFloat()
        val density = context.resources.displayMetrics.density
        return (heightPixels / density).toDouble()
    }
}
