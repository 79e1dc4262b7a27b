/*
 * Loads URL images into ImageViews through an LRU cache sized at one eighth of the maximum heap in
 * kilobytes. A cache hit is applied at once. A miss clears the view and starts a download on the
 * SDK scope.
 */
package io.adrop.ads

import android.graphics.Bitmap
import android.widget.ImageView

object ImageLoader {

    internal val cache = BitmapLruCache((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8)

    fun load(view: ImageView, url: String) {
        if (url.isEmpty()) return

        val sdk = AdropSdk.getInstance()
        cache.get(url)?.let {
            applyBitmap(view, it)
            return
        }
        applyBitmap(view, null)
        sdk.scope.launch { BitmapDownloader(view, url).download() }
    }

    fun applyBitmap(view: ImageView, bitmap: Bitmap?) {
        // Every bitmap change, including the null placeholder, goes through the SDK executor.
        AdropSdk.getInstance().executor.execute { view.setImageBitmap(bitmap) }
    }
}
