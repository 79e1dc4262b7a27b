/*
 * Opens links in a Custom Tab and pulls a video source URL out of HTML markup. Launch failures are
 * logged, not thrown, and a tag with no match yields an empty string.
 */
package io.adrop.ads.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import io.adrop.ads.logger.SimpleLogger

internal object UrlUtils {
    private val logger = SimpleLogger(UrlUtils::class.java)

    fun openUrl(context: Context, url: String) {
        CustomTabsIntent.Builder()
            .build()
            .apply {
                // NEW_TASK lets the launch succeed from a non-Activity context such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            .run {
                try {
                    val uri = Uri.parse(url)
                    launchUrl(context, uri)
                } catch (e: Exception) {
                    logger.log("cannot open $url. $e")
                }
            }
    }

    fun getSourceSrc(tag: String): String {
        // Only the first match counts, and src must be the first attribute and double-quoted:
        // `<source src="a.mp4">` gives "a.mp4".
        val regex = "<source\\s+src=\"([^\"]+)\"".toRegex()
        val matchResult = regex.find(tag)

        // If a match is found, return the source URL; otherwise, return an empty string
        return matchResult?.groupValues?.get(1) ?: ""
    }
}
