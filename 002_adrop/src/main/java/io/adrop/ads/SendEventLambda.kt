/*
 * Sends a user event to the ad service only if user data consent is granted, dropping a repeat of
 * the same name and parameters within 500 ms.
 */
package io.adrop.ads

import io.adrop.ads.metrics.AdropEventParam
import io.adrop.ads.metrics.AdropMetrics
import java.util.zip.CRC32

internal class SendEventLambda(
    private val eventParam: AdropEventParam?,
    private val eventName: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        if (!AdropMetrics.userDataConsent) {
            AdropMetrics.logger.info("sendEvent blocked - user data consent not granted")
            return
        }

        val parameters = eventParam?.toMap()
        // Joins the name with the map's string form, so the same name with other parameters counts
        // as a different event.
        val queueKey = if (parameters != null) eventName + parameters else eventName

        val crc = CRC32()
        crc.update(queueKey.toByteArray())
        // Only the CRC32 of the key is kept, so keys with equal checksums share one timer.
        val queueKeyCRC = crc.value

        val eventTime = System.currentTimeMillis()
        val lastEventTime = AdropMetrics.eventQueue[queueKeyCRC] ?: 0L

        // The same event sent again within 500 ms is dropped
        if (eventTime - lastEventTime <= 500L) {
            return
        }
        AdropMetrics.eventQueue[queueKeyCRC] = eventTime
        val service = AdropSdk.getInstance().adService
        val platformName = LazyServiceRegistry.platformName.value as String
        service.sendUserEvent(eventName, platformName, parameters)


    }
}
