/*
 * Each invocation creates a new 1x1 ARGB_8888 bitmap.
 */
package io.adrop.ads

import android.graphics.Bitmap

internal object PlaceholderBitmapFactory : () -> Bitmap {

    override fun invoke(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    } 
}
