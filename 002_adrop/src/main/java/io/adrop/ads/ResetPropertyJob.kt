/*
 * Sends the current metrics properties as a SET_PROPERTY event and, on success, clears the stored
 * request time.
 */
package io.adrop.ads

import io.adrop.ads.metrics.AdropMetrics

internal class ResetPropertyJob(private val prefs: AdropPrefs) {
    suspend operator fun invoke() {
        val properties = AdropMetrics.properties

        val lastRequestedMs =
            prefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)

        val result = AdropSdk.getInstance().adService.invokeEvent(
            "SET_PROPERTY", properties.toString(), null, null
        )
        if (result) {
            // Clears the time only if no newer request time was stored while the event was being
            // sent.
            if (prefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L) == lastRequestedMs) {
                prefs.putLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)
            }
        }
    }
}
