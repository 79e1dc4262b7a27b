/*
 * Downloads a versioned ad-player JavaScript bundle from a fixed CDN URL into the app's private
 * files directory, then serves its text on request. download does blocking network and file I/O on
 * the calling thread. It remembers each version confirmed valid on disk, so later calls skip both
 * the disk check and the request. readScript only reads what download left behind.
 */
package io.adrop.ads.helper

import android.app.Application
import android.content.Context
import io.adrop.ads.logger.SimpleLogger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

internal object AdPlayerScriptManager {
    private val logger = SimpleLogger(this.javaClass)
    /**
     * This map is shared by the whole process and is concurrent so download can run on several
     * threads. Only true is ever stored, so a missing key means the version is not yet confirmed.
     */
    private val readyVersions = ConcurrentHashMap<String, Boolean>()

    fun download(context: Application, version: String) {
        if (readyVersions[version] == true) {
            return
        }

        val fileName = "ad-player-${version}.bundled.min.js"
        val file = File(context.filesDir, fileName)
        val tmpFile = File(context.filesDir, "${fileName}_tmp")

        // A file left from an earlier run is reused when it passes the same check as a fresh
        // download, which saves the request.
        if (file.exists() && isValidScript(file)) {
            readyVersions[version] = true
            return
        }

        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL("https://cdn.jsdelivr.net/gh/example-org/dist@${version}/ad-player.bundled.min.js")
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            val responseCode = connection.responseCode
            // Any status other than 200 ends the attempt without marking the version, so the next
            // call tries again.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logger.log("Failed to download ad-player version ${version}. HTTP response code: $responseCode")
                return
            }
            
            // Download into a temporary file first; it only replaces the script once validated
            inputStream = BufferedInputStream(connection.inputStream)
            outputStream = FileOutputStream(tmpFile)
            val buffer = ByteArray(1024)
            var bytesRead = 0

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
            // The streams are closed and nulled here so the temp file is complete before it is
            // checked, and finally does not close them again.
            outputStream.close()
            outputStream = null
            inputStream.close()
            inputStream = null

            if (isValidScript(tmpFile)) {
                // If the rename fails, the version stays unmarked and finally removes the temp
                // file.
                if (tmpFile.renameTo(file)) {
                    readyVersions[version] = true
                } else {
                    logger.log("Failed to finalize ad-player version ${version} download")
                }
            } else {
                logger.log("Downloaded ad-player version ${version} is invalid")
            }
        } catch (e: Exception) {
            logger.log("Error downloading ad-player version ${version}: ${e.message}")
            if (file.exists()) {
                file.delete()
            }
        } finally {
            inputStream?.close()
            outputStream?.close()
            connection?.disconnect()
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be read. It reads whatever file is present
     * without consulting readyVersions.
     */
    fun readScript(context: Context, version: String): String? {
        return try {
            val fileName = "ad-player-${version}.bundled.min.js"
            val file = File(context.filesDir, fileName)
            if (file.exists()) {
                file.readText()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns true when any of four video-related substrings appears, and false for null. Matching
     * is case-sensitive.
     */
    fun hasVideoMarkup(content: String?): Boolean {
        if (content == null) {
            return false
        }

        return content.contains("<video")
                || content.contains("video/mp4")
                || content.contains("vjsPlayer")
                || content.contains("video-js")
    }

    // Rough check that the file looks like a JavaScript bundle
    private fun isValidScript(file: File): Boolean {
        // Files under 100 bytes are rejected outright. Otherwise one of three substrings must
        // appear in the text.
        if (!file.exists() || file.length() < 100) {
            return false
        }

        return try {
            val content = file.readText()
            content.contains("AdPlayer") || content.contains("function") || content.contains("var ")
        } catch (e: Exception) {
            false
        }
    }
}
