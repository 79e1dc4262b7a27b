/*
 * Loads an image from a URL into an ImageView using two HTTP requests. The first request decodes
 * only the image bounds. From those bounds it picks a power-of-two sample size so the decoded
 * bitmap stays no smaller than the target size. The second request decodes the image with that
 * sample size. The bitmap is then cached under its URL and handed to ImageLoader.applyBitmap. A
 * non-200 response or any exception ends quietly and leaves the view unchanged.
 */
package io.adrop.ads

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

internal class BitmapDownloader(
    private val view: ImageView,
    private val url: String,
) {
    fun download() {
        var conn: HttpURLConnection? = null
        try {
            val metrics = view.context.resources.displayMetrics
            // A positive layout size is the exact pixel target; match or wrap sizes are negative
            // and fall back to the screen size.
            val maxWidth = if (view.layoutParams.width > 0) view.layoutParams.width else metrics.widthPixels
            val maxHeight = if (view.layoutParams.height > 0) view.layoutParams.height else metrics.heightPixels

            // First pass only reads the image bounds
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }

            conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()

            if (conn.responseCode != HttpURLConnection.HTTP_OK) return

            conn.inputStream.use { BitmapFactory.decodeStream(it, null, opts) }
            conn.disconnect()
            // Clearing conn means the finally block only disconnects the second connection.
            conn = null

            // Largest power of two that keeps the image at least as big as the target size
            var sample = 1
            if (opts.outHeight > maxHeight || opts.outWidth > maxWidth) {
                val halfH = opts.outHeight / 2
                val halfW = opts.outWidth / 2
                // Example: a 4000x3000 image with a 1000x700 target has halves 2000x1500. Sample 2
                // gives 1000x750, which still fits, so the sample becomes 4 and the loop stops.
                while (halfH / sample >= maxHeight && halfW / sample >= maxWidth) {
                    sample *= 2
                }
            }

            opts.apply {
                inSampleSize = sample
                inJustDecodeBounds = false
            }

            conn = URL(url).openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()

            if (conn.responseCode != HttpURLConnection.HTTP_OK) return

            val bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it, null, opts) }
            if (bitmap != null) {
                ImageLoader.cache.put(url, bitmap)
                ImageLoader.applyBitmap(view, bitmap)
            }
        } catch (e: Exception) {
            // Download failures are ignored
        } finally {
            conn?.disconnect()
        }
    }
}
