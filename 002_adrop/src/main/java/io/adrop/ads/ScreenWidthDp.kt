/*
 * Divides the system display width in pixels by the SDK context's density, e.g. 1080 px at density
 * 3.0 gives 360.0 dp.
 */
package io.adrop.ads

import android.content.res.Resources

/**
 * ScreenWidthDp — 현재 화면 너비 (dp)
 */
internal object ScreenWidthDp : () -> Double {
    override fun invoke(): Double {
        val displayMetrics = Resources.getSystem().displayMetrics
        val context = AdropSdk.getInstance().getContext()
        val widthPixels = displayMetrics.widthPixels.toFloat()
        val density = context.resources.displayMetrics.density
        return (widthPixels / density).toDouble()
    }
}
