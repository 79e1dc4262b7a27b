/*
 * Sets one custom property in the shared AdropMetrics properties, saves all of them as one string
 * in prefs, then calls AdropMetrics.requestInvoke().
 */
package io.adrop.ads

import io.adrop.ads.metrics.AdropMetrics

internal class CustomPropertyLambda(
    private val key: String,
    private val value: Any?,
    private val prefs: AdropPrefs
) : suspend () -> Unit {


    override suspend fun invoke() {

        val properties = AdropMetrics.properties

        // An unchanged value returns without saving or requesting.
        if (properties.opt(key) == value) return

        properties.put(key, value)
        val length = properties.length()

        // Past 256 keys the new entry stays in memory, but saving and the request are skipped.
        if (length > 256) {
            AdropMetrics.logger.error("properties length($length) exceeds max count(256)")
            return
        }

        prefs.putString(CUSTOM_PROPERTY, properties.toString())
        AdropMetrics.requestInvoke()

    }
    companion object {
        private const val CUSTOM_PROPERTY = "CUSTOM_PROPERTY"
    }
}
