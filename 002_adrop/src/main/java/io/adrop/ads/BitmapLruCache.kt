package io.adrop.ads

import android.graphics.Bitmap
import android.util.LruCache

/**
 * Bitmap 크기(KB) 기준으로 용량을 계산하는 LruCache
 */
internal class BitmapLruCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    /**
     * Sizes are in KB, so maxSize must be in KB too. A null bitmap throws here.
     */
    override fun sizeOf(key: String, bitmap: Bitmap?): Int = bitmap?.byteCount!! / 1024
}
