/*
 * Shows remote images in ImageViews through a shared memory cache, and separately saves
 * downsampled copies of remote images as PNG files in the external pictures directory. Network and
 * decode work runs on AdropInternal's background executor, and each read opens a new HTTP
 * connection through openStream. loadImage decodes twice, first for bounds and then at a
 * power-of-two sample size matched to the view.
 */
package io.adrop.ads.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Environment
import android.util.LruCache
import android.widget.ImageView
import io.adrop.ads.AdropInternal
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.CRC32

internal object ImageLoader {
    /**
     * The budget is one eighth of the maximum heap, counted in KiB to match sizeOf. With a 256 MiB
     * heap that is 262144 / 8 = 32768 KiB.
     */
    private val bitmapCache = object: LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8){
        override fun sizeOf(key: String, bitmap : Bitmap): Int {
            return bitmap.byteCount / 1024
        }
    }

    fun loadImage(imageView: ImageView, url: String, circle : Boolean = false) {
        if(url.isEmpty()) return

        val adrop = AdropInternal.getInstance()
        // Circle and plain requests for the same URL get separate keys because the circle version
        // may be a different bitmap.
        val cacheKey = if (circle) "$url#circle" else url
        val bitmap = bitmapCache[cacheKey]
        if (bitmap != null) {
            postBitmap(imageView, bitmap)
        } else {
            // Clearing the view first keeps a reused ImageView from showing its previous image
            // while this one loads.
            postBitmap(imageView, null)
            adrop.backgroundThreadExecutor.launch {
                try {
                    val displayMetrics = imageView.context.resources.displayMetrics

                    // A layout size of zero or below, as with match_parent or wrap_content, falls
                    // back to the screen size in pixels.
                    val imageWidth = if(imageView.layoutParams.width <= 0) displayMetrics.widthPixels else imageView.layoutParams.width
                    val imageHeight = if(imageView.layoutParams.height <= 0) displayMetrics.heightPixels else imageView.layoutParams.height

                    var stream = openStream(url)
                    val options = BitmapFactory.Options().apply {
                        inJustDecodeBounds = true
                    }
                    // This pass only fills outWidth and outHeight. The stream is then used up, so
                    // the real decode opens a second connection.
                    BitmapFactory.decodeStream(stream, null, options)
                    stream?.close()

                    val originalWidth = options.outWidth
                    val originalHeight = options.outHeight
                    var sampleSize = 1

                    // The sample size doubles while both halved dimensions still reach the target.
                    // For example, 4000x3000 into 1000x750 gives halves of 2000x1500. Sizes 1 and
                    // 2 pass, giving 4, and at 4 the loop stops, so the image decodes at 1000x750.
                    if (originalHeight > imageHeight || originalWidth > imageWidth) {
                        val halfHeight = originalHeight / 2
                        val halfWidth = originalWidth / 2

                        while (halfHeight / sampleSize >= imageHeight && halfWidth / sampleSize >= imageWidth){
                            sampleSize *= 2
                        }
                    }

                    options.inSampleSize = sampleSize
                    options.inJustDecodeBounds = false
                    stream = openStream(url)
                    var bitmap = BitmapFactory.decodeStream(stream, null, options)
                    stream?.close()

                    if (bitmap != null) {
                        // Cropping runs only below API 31. On newer versions the uncropped bitmap
                        // is cached and shown under the circle key.
                        if(circle && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            bitmap = toCircle(bitmap)
                        }

                        bitmapCache.put(cacheKey, bitmap)
                        postBitmap(imageView, bitmap)
                    }
                } catch (e: Exception) {
                    // On failure the placeholder stays in place
                }
            }
        }
    }

    /**
     * onComplete always runs. For an empty URL it runs at once on the caller's thread; in every
     * other case it runs on the background thread.
     */
    fun downloadImage(context : Context, url: String, onComplete : () -> Unit) {
        if(url.isEmpty()) {
            onComplete()
            return
        }

        AdropInternal.getInstance().backgroundThreadExecutor.launch {
            val pictureDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if(!pictureDir.exists()) {
                pictureDir.mkdirs()
            }

            // The name comes from the CRC32 of the URL's bytes. An existing file counts as done
            // without its contents being checked.
            val crc32 = CRC32().apply {
                update(url.toByteArray())
            }

            val file = File(pictureDir, "adrop_ad_${crc32.value}.png")
            val tempFile = File(pictureDir, "adrop_ad_${crc32.value}_tmp.png")
            if(file.exists()) {
                onComplete()
                return@launch
            }

            var stream: InputStream? = null
            var fileOutputStream: OutputStream? = null
            try {
                stream = openStream(url)
                fileOutputStream = FileOutputStream(tempFile)

                val buffer = ByteArray(8192)
                var readCount: Int
                while (stream.read(buffer).also { readCount = it } != -1) {
                    fileOutputStream.write(buffer, 0, readCount)
                }
                fileOutputStream.flush()

                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(tempFile.absolutePath, options)
                // The sample size is the smaller dimension divided by 1024, with a minimum of 1.
                // For example, 4096x2048 gives min(4, 2) = 2.
                val sampleSize = maxOf(1, minOf(options.outWidth / 1024, options.outHeight / 1024))
                options.inJustDecodeBounds = false
                options.inSampleSize = sampleSize

                val bitmap = BitmapFactory.decodeFile(tempFile.absolutePath, options)
                // Only the decoded bitmap reaches the final file, re-encoded as PNG. If decoding
                // returns null, no file is written.
                bitmap?.let { bmp ->
                    FileOutputStream(file).use { out ->
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
                    }
                }
            } catch (e: Exception) {
                if (file.exists()) file.delete()
            } finally {
                try {
                    stream?.close()
                    fileOutputStream?.close()
                } catch (e: Exception) {
                    // Close failures are ignored
                }

                if (tempFile.exists()) {
                    tempFile.delete()
                }

                onComplete()
            }
        }
    }

    private fun postBitmap(imageView: ImageView, bitmap: Bitmap?) {
        // Views must be touched on the UI thread, so every bitmap, including the null placeholder,
        // goes through the UI executor.
        AdropInternal.getInstance().uiThreadExecutor.execute {
            showBitmap(imageView, bitmap)
        }
    }

    private fun showBitmap(imageView: ImageView, bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    private fun openStream(url: String) : InputStream {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.doInput = true
        connection.connect()

        val responseCode = connection.responseCode
        // Non-200 responses throw, and both callers catch this: loadImage keeps the placeholder,
        // and downloadImage writes no file.
        if(responseCode == HttpURLConnection.HTTP_OK) {
            return connection.inputStream
        } else {
            throw IOException("HTTP error code: $responseCode")
        }
    }

    private fun toCircle(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val src = Rect(0,0, width, height)
        val dst = RectF(src)
        // The radius is half the width, so a square bitmap becomes a circle. SRC_IN keeps the
        // bitmap's pixels only where the rounded-rect mask was drawn on the transparent canvas.
        val radius = (width / 2).toFloat()

        paint.isAntiAlias = true
        canvas.drawARGB(0,0,0,0)
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(dst, radius, radius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, src, paint)
        return output
    }
}
