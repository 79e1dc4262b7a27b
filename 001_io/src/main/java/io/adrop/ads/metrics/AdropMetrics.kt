/*
 * Records SDK analytics: logEvent reports named events with JSON parameters, and setProperty keeps
 * a set of custom properties stored as one JSON string in AdropPreferences. Events run inside
 * executor, where an identical name and parameter text sent within 2000 ms of its last send is
 * dropped before api.report. Property changes run on queue: each is merged into the stored JSON,
 * the change time goes into CUSTOM_PROPERTY_REQUEST_AT, and a SET_PROPERTY report of the whole
 * object is handed to debounce1SecOperation. A nonzero CUSTOM_PROPERTY_REQUEST_AT marks an
 * unconfirmed change, which flushPendingProperty reports again; it is reset to 0 only after a
 * successful report.
 */
package io.adrop.ads.metrics

import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.executors.OperationQueue
import io.adrop.ads.helper.executors.SingleThreadExecutor
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.storage.AdropPreferences
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32

object AdropMetrics {

    /**
     * Last send time in milliseconds per CRC32 checksum of event name plus parameter JSON, updated
     * only when an event is actually reported.
     */
    private val lastSentTimes = ConcurrentHashMap<Long, Long>()
    private val executor = SingleThreadExecutor(AdropMetrics::class.java)
    private val logger = SimpleLogger(AdropMetrics::class.java)
    private val queue = OperationQueue()

    @JvmStatic
    val properties: JSONObject
        get() {
            // Read fresh on every access; yields an empty object when preferences cannot be
            // opened, and an empty JSON object when nothing is stored yet.
            val prefs = try {
                AdropPreferences(AdropInternal.getInstance().application)
            } catch (e: Exception) {
                return JSONObject()
            }
            val rawProperties = prefs.prefs.getString("CUSTOM_PROPERTY", "{}") ?: "{}"
            return JSONObject(rawProperties)
        }

    @JvmStatic
    fun setProperty(key: String, value: Any?) {
        // Keys over 64 characters, and below, strings over 256 are logged and dropped; a type the
        // when does not match, such as Float, is ignored with no log.
        if (key.length > 64) {
            logger.log("key length(${key.length}) exceeds max length(64), key: $key")
            return
        }

        when (value) {
            is String -> {
                if (value.length > 256) {
                    logger.log("value length(${value.length}) exceeds max length(256), value: $value")
                    return
                }
                invokeIfUpdated(key, value)
            }

            is Int, is Double, is Long -> {
                // Checked as a double against 2^53 − 1, the same bound AdropEventParam applies to
                // longs.
                if ((value as Number).toDouble() > 9007199254740991.0) {
                    logger.log("value($value) exceeds max safe integer(9007199254740991)")
                    return
                }
                invokeIfUpdated(key, value)
            }

            is Boolean -> invokeIfUpdated(key, value)
            null -> invokeIfUpdated(key, value)
        }
    }

    @JvmStatic
    fun logEvent(
        name: String, params: AdropEventParam? = null
    ) {
        try {
            AdropInternal.getInstance().application
        } catch (e: Exception) {
            return
        }
        // Serialised now, so the executor task works on the parameter text as it was at call time.
        val paramsStr = params?.toString() ?: "{}"

        executor.execute {
            // crc32 debounce
            val unique = name + paramsStr
            val crc32 = CRC32()
            crc32.update(unique.toByteArray())
            val checksum = crc32.value

            val currentTime = System.currentTimeMillis()
            val lastSentTime = lastSentTimes[checksum] ?: 0L

            // Example: a send at 10000 ms, a repeat at 11500 is dropped (1500 ≤ 2000), a repeat at
            // 12100 is sent; a first send always passes because the default is 0.
            if (currentTime - lastSentTime <= 2000) return@execute

            lastSentTimes[checksum] = currentTime
            AdropInternal.getInstance().api.report(name, paramsStr)
        }
    }

    private fun invokeIfUpdated(key: String, value: Any?) {
        val prefs = try {
            AdropPreferences(AdropInternal.getInstance().application)
        } catch (e: Exception) {
            null
        } ?: return

        queue.addOperation {
            val properties = this.properties
            // An unchanged value, or null for an absent key, ends here without writing or
            // reporting.
            if (properties.opt(key) == value) return@addOperation

            // With a null value JSONObject.put removes the key, so setProperty(key, null) deletes
            // the property.
            properties.put(key, value)
            // The object was read fresh, so rejecting here leaves stored properties untouched;
            // updating an existing key never raises the count.
            if (properties.length() > 256) {
                logger.log("properties length(${properties.length()}) exceeds max count(256)")
                return@addOperation
            }
            prefs.putString("CUSTOM_PROPERTY", properties.toString())

            val prefsForRequest = try {
                AdropPreferences(AdropInternal.getInstance().application)
            } catch (e: Exception) {
                null
            }
            // A nonzero timestamp marks a change the server has not confirmed yet;
            // flushPendingProperty checks it.
            prefsForRequest?.putLong("CUSTOM_PROPERTY_REQUEST_AT", System.currentTimeMillis())

            val requestPrefs = try {
                AdropPreferences(AdropInternal.getInstance().application)
            } catch (e: Exception) {
                null
            } ?: return@addOperation

            queue.debounce1SecOperation {
                val properties = this.properties
                val requestedAt = requestPrefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)

                val success = AdropInternal.getInstance().api.report("SET_PROPERTY", properties.toString())
                // Cleared only if no newer change rewrote the timestamp during the report; e.g.
                // read 5000, another change writes 6000, so 6000 stays pending.
                if (success && requestPrefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L) == requestedAt) {
                    requestPrefs.putLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)
                }
            }
        }
    }

    internal fun flushPendingProperty() {
        val prefs = try {
            AdropPreferences(AdropInternal.getInstance().application)
        } catch (e: Exception) { null } ?: return

        val requestedAt = prefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)
        // 0 means the last change was confirmed, so nothing is resent.
        if (requestedAt == 0L) return

        val prefsForRequest = try {
            AdropPreferences(AdropInternal.getInstance().application)
        } catch (e: Exception) {
            null
        } ?: return
        queue.debounce1SecOperation {
            val properties = this.properties
            val requestedAt = prefsForRequest.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)

            val success = AdropInternal.getInstance().api.report("SET_PROPERTY", properties.toString())
            if (success && prefsForRequest.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L) == requestedAt) {
                prefsForRequest.putLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)
            }
        }
    }
}
