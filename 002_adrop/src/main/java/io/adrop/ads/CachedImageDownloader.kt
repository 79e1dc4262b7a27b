/*
 * Downloads an image URL into an `images` folder under the app's external pictures directory and
 * calls onDone when finished. The file name comes from a CRC32 of the URL, and the network is
 * skipped when that file already exists. Otherwise the bytes stream into a uniquely named temp
 * file and are checked against Content-Length. They are then probed for dimensions, decoded with
 * downsampling, re-encoded as PNG over the temp file and renamed into place. Failures are
 * swallowed: onDone is invoked once on the cache-hit return and otherwise once from the finally
 * block.
 */
package io.adrop.ads

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.CRC32

internal class CachedImageDownloader(
    private val context: Context,
    private val url: String,
    private val onDone: () -> Unit
) {
    fun download() {
        val cacheDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // URL 의 CRC32 값으로 캐시 파일 이름을 만듭니다.
        val crc = CRC32().apply {
            // Hashes the URL's bytes in the platform default charset, so the same URL always maps
            // to the same cache name.
            update(url.toByteArray())
        }
        val fileName = "adrop_ad_${crc.value}.png"
        // The nanoTime suffix keeps two downloads of the same URL from writing the same temp file.
        val tmpFileName = "adrop_ad_${crc.value}_${System.nanoTime()}_tmp.png"

        val file = File(cacheDir, fileName)
        val tmpFile = File(cacheDir, tmpFileName)

        // An existing final file counts as complete because it is only ever created by the rename
        // at the end.
        if (file.exists()) {
            onDone.invoke()
            return
        }

        var connection: HttpURLConnection? = null

        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()

            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP error code: ${connection.responseCode}")
            }
            // contentLength is -1 when the length is unknown or exceeds the Int range, and then
            // the size check below is skipped.
            val expectedLength = connection.contentLength

            // tmp 파일로 다운로드
            connection.inputStream.use { input ->
                FileOutputStream(tmpFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytes = 0

                    while (true) {
                        bytesRead = input.read(buffer)
                        if (bytesRead == -1) break
                        output.write(buffer, 0, bytesRead)
                        totalBytes += bytesRead
                    }

                    // 다운로드 완료 확인
                    if (expectedLength > 0 && totalBytes != expectedLength) {
                        // Thrown inside both use blocks, so both streams are closed before the
                        // outer catch runs.
                        throw IOException("Incomplete download: expected $expectedLength bytes, got $totalBytes bytes")
                    }
                }
            }

            // 이미지 유효성 검사
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in; they stay
            // non-positive when the bytes cannot be decoded as an image.
            BitmapFactory.decodeFile(tmpFile.absolutePath, options)

            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw IOException("Invalid image: failed to decode dimensions")
            }

            // 이미지 디코딩 및 압축
            options.inJustDecodeBounds = false
            // Integer division by 1024 on the smaller ratio: 3000x2000 gives min(2, 1) = 1 (no
            // downsampling), 5000x4200 gives min(4, 4) = 4, and any side under 1024 keeps it at 1.
            options.inSampleSize = maxOf(1, minOf(options.outWidth / 1024, options.outHeight / 1024))

            val bitmap = BitmapFactory.decodeFile(tmpFile.absolutePath, options)
                ?: throw IOException("Invalid image: failed to decode bitmap")

            // Encoded over the temp file and renamed, so the final file never exists half-written.
            try {
                // Overwrites the raw downloaded bytes in the temp file with the re-encoded PNG;
                // PNG ignores the quality value 90.
                FileOutputStream(tmpFile).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                }
                // The result of renameTo is not checked; if it returns false, finally deletes the
                // temp file and no cache file exists.
                tmpFile.renameTo(file)
            } finally {
                // Frees the bitmap's pixel memory whether compress or the rename succeeds or
                // throws.
                bitmap.recycle()
            }
        } catch (e: Exception) {
            // 실패 시 잘못된 파일이 있으면 삭제
            if (file.exists()) {
                file.delete()
            }
        } finally {
            connection?.disconnect()
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
            onDone.invoke()
        }
    }
}
