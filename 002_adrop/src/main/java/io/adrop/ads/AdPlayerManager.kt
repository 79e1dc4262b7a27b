/*
 * Downloads a versioned JavaScript player bundle into the app's files directory once, checks it,
 * and gives the rest of the SDK its text and a readiness flag. downloadPlayer and deletePlayer are
 * synchronized on this object and share playerReady. A download that ends with a valid file sets
 * the flag, and a deletion clears it, so the next download call fetches again. Each download is
 * written to a unique temp file in the cache directory and renamed into place only after it passes
 * isValidPlayerFile.
 */
package io.adrop.ads

import android.app.Application
import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * AdPlayer 번들 다운로드 및 관리
 */
internal object AdPlayerManager {
    val logger = TagLogger(AdPlayerManager::class.java)
    private const val PLAYER_FILENAME = "ad-player.bundled.min.js"
    /** The system property "adrop.playerUrl", when set, replaces the CDN address (a `%s` takes the version). */
    private val PLAYER_CDN_URL = System.getProperty("adrop.playerUrl") ?: "https://cdn.jsdelivr.net/gh/example-org/dist@%s/ad-player.bundled.min.js"

    /**
     * Volatile so threads that read the flag without the lock still see the value written by the
     * synchronized methods.
     */
    @Volatile var playerReady: Boolean = false

    @Synchronized
    fun downloadPlayer(application: Application, version: String) {
        // Once ready, later calls return at once whatever version they ask for.
        if (playerReady) return
        val playerFile = File(application.filesDir, PLAYER_FILENAME)
        // 매 호출마다 고유 temp 파일 사용
        val tmpFile = File(application.cacheDir, "${PLAYER_FILENAME}_tmp.${UUID.randomUUID()}")

        // A stored file that passes validation is reused with no network request, and its version
        // is not compared.
        if (playerFile.exists() && isValidPlayerFile(playerFile)) {
            playerReady = true
            return
        }

        var input: BufferedInputStream? = null
        var output: FileOutputStream? = null
        var urlConn: HttpURLConnection? = null

        try {
            // The version string fills the %s placeholder in the address template.
            val url = URL(PLAYER_CDN_URL.format(version))
            urlConn = url.openConnection() as HttpURLConnection
            urlConn.requestMethod = "GET"
            urlConn.connectTimeout = 10000
            urlConn.readTimeout = 10000

            val responseCode = urlConn.responseCode
            // Any status other than 200, redirects included, ends the call with playerReady still
            // false, and finally still removes the temp file.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                logger.error("Failed to download ad-player version $version. HTTP response code: $responseCode")
                return
            }

            input = BufferedInputStream(urlConn.inputStream)
            output = FileOutputStream(tmpFile)
            val data = ByteArray(1024)
            var bytesRead: Int
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while (input.read(data).also { bytesRead = it } != -1) {
                output.write(data, 0, bytesRead)
            }
            // Both streams are closed and nulled before validation, so the temp file is fully
            // written and finally does not close them again.
            output.close()
            output = null
            input.close()
            input = null

            if (isValidPlayerFile(tmpFile)) {
                // When renameTo returns false the flag stays unset, and finally deletes the
                // leftover temp file.
                if (tmpFile.renameTo(playerFile)) {
                    playerReady = true
                } else {
                    logger.error("Failed to finalize ad-player version $version download")
                }
            } else {
                logger.error("Downloaded ad-player version $version is invalid")
            }
        } catch (e: Exception) {
            logger.error("Error downloading ad-player version $version: ${e.message}")
            // On any exception the stored player is removed as well, so the next call downloads
            // again.
            if (playerFile.exists()) playerFile.delete()
        } finally {
            input?.close()
            output?.close()
            urlConn?.disconnect()
            // temp 파일 정리 (renameTo 실패 등 예외 케이스)
            if (tmpFile.exists()) tmpFile.delete()
        }
    }

    @Synchronized
    fun deletePlayer(context: Application) {
        // playerReady is cleared only when a file was actually found and deleted.
        val f = File(context.filesDir, PLAYER_FILENAME)
        if (f.exists()) {
            f.delete()
            playerReady = false
        }
    }

    fun readPlayerScript(context: Context, version: String): String? {
        return try {
            val f = File(context.filesDir, PLAYER_FILENAME)
            // The file is looked up by its fixed name alone, and a missing file or a read error
            // gives null.
            if (!f.exists()) null else f.readText()
        } catch (e: Exception) { null }
    }

    fun containsVideoMarkup(data: String?): Boolean {
        // A null input gives false, and otherwise a single match of any of the four markers is
        // enough.
        if (data == null) return false
        return when {
            data.contains("<video") -> true
            data.contains("video/mp4") -> true
            data.contains("vjsPlayer") -> true
            data.contains("video-js") -> true
            else -> false
        }
    }

    /**
     * 캐시된 플레이어 파일이 유효한지 간단한 유효성 검증
     */
    fun isValidPlayerFile(file: File): Boolean {
        // Files under 100 bytes fail before any read. Otherwise any one of the three substrings
        // passes, so a 150-byte file that contains "var " counts as valid.
        if (!file.exists() || file.length() < 100) return false
        return try {
            val content = file.readText()
            content.contains("AdPlayer") || content.contains("function") || content.contains("var ")
        } catch (e: Exception) { false }
    }
}
