/*
 * Opens a URL for the user, first as a plain VIEW intent and, if starting that throws, in a Custom
 * Tab; a failure there is only logged.
 */
package io.adrop.ads

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

internal object UrlOpener {
    private val logger = TagLogger(UrlOpener::class.java)

    fun open(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets the launch work from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: java.lang.Exception) {
            // try open on custom tabs
            this.openCustomTab(context, url)
        }
    }

    /**
     * Can also be called directly; launch failures are logged, not thrown.
     */
    fun openCustomTab(context: Context, url: String) {
        val builder = CustomTabsIntent.Builder()
        val customTabsIntent = builder.build()
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (ex: java.lang.Exception) {
            logger.error("cannot open $url. $ex")
        }
    }
}
