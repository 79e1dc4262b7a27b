/*
 * Holds SDK-wide analytics state: an executor for events, and a background scope for custom user
 * properties. Almost every entry point first looks up the SDK context and quietly returns or falls
 * back when that lookup throws. sendEvent checks the name and hands tracking to eventExecutor.
 * setProperty checks the key and value, then stores them through CustomPropertyLambda on
 * syncManager. Property sync starts from requestInvoke, which records a request timestamp and
 * calls syncToServer. syncToServer launches a debounced ResetPropertyJob, but only while consent
 * is on. flushPendingProperty, run by the flush worker, repeats that sync when a timestamp is
 * stored.
 */
package io.adrop.ads.metrics

import android.content.Context
import androidx.core.content.edit
import io.adrop.ads.AdropPrefs
import io.adrop.ads.AdropSdk
import io.adrop.ads.BackgroundScope
import io.adrop.ads.CoroutineExecutor
import io.adrop.ads.CustomPropertyLambda
import io.adrop.ads.DelayedInvokeContinuation
import io.adrop.ads.LruLongCache
import io.adrop.ads.ResetPropertyJob
import io.adrop.ads.SendEventLambda
import io.adrop.ads.TagLogger
import org.json.JSONObject

object AdropMetrics {
    // 이벤트 관련
    internal val eventQueue = LruLongCache()
    internal val eventExecutor = CoroutineExecutor(AdropMetrics::class.java)
    internal val logger = TagLogger(AdropMetrics::class.java)
    
    // Custom property 관련
    internal val syncManager = BackgroundScope()
    
    // User data consent management
    @JvmStatic
    var userDataConsent: Boolean
        get() {
            // When the SDK instance or its context can't be obtained, consent reads as granted,
            // the same as when the key was never written.
            val prefs = try {
                val context = AdropSdk.getInstance().getContext()
                context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            } catch (e: Exception) {
                return true
            }
            // Default value is true (no restriction by default)
            return if (prefs.contains("adrop_user_data_consent")) prefs.getBoolean("adrop_user_data_consent", true) else true
        }
        set(value) {
            val prefs = try {
                val context = AdropSdk.getInstance().getContext()
                context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            } catch (e: Exception) {
                return
            }
            // commit = true writes synchronously, so a getter call right after the setter already
            // sees the new value; without a context the setter drops the value.
            prefs.edit(commit = true) { putBoolean("adrop_user_data_consent", value) }
        }
    
    /**
     * Get current custom properties from local storage
     */
    @JvmStatic
    val properties: JSONObject
        get() {
            val prefs = try {
                val context = AdropSdk.getInstance().getContext()
                context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
            } catch (e: Exception) {
                return JSONObject()
            }
            // The stored string is parsed on each read, so the returned JSONObject is a fresh
            // object and changing it does not change storage.
            val data = prefs.getString("CUSTOM_PROPERTY", "{}") ?: "{}"
            return JSONObject(data)
        }
    
    /**
     * Set custom property with validation
     * @param key Property key (max 64 characters)
     * @param value Property value (String max 256 chars, numbers must be within safe integer range)
     */
    @JvmStatic
    fun setProperty(key: String, value: Any?) {
        // Validate key length
        if (key.isEmpty() || key.length > 64) {
            logger.error("key length(${key.length}) is invalid (must be 1..64), key: $key")
            return
        }
        
        // Only String, Int, Double, Long, Boolean and null are stored; any other type, such as
        // Float or Short, matches no branch and is dropped without a log.
        when (value) {
            is String -> {
                // String values are limited to 256 chars here, while event params allow 1024.
                if (value.length > 256) {
                    logger.error("value length(${value.length}) exceeds max length(256), value: $value")
                    return
                }
                storeProperty(key, value)
            }
            is Int, is Double, is Long -> {
                // The limit is compared as a Double: a Long of 9_007_199_254_740_992 converts
                // exactly, exceeds the limit and is rejected. The original value, not the Double,
                // is what gets stored.
                val numValue = (value as Number).toDouble()
                if (numValue > AdropEventParam.MAX_SAFE_INTEGER) {
                    logger.error("value($value) exceeds max safe integer(${AdropEventParam.MAX_SAFE_INTEGER})")
                    return
                }
                storeProperty(key, value)
            }
            is Boolean -> {
                storeProperty(key, value)
            }
            null -> {
                storeProperty(key, value)
            }
        }
    }
    
    @JvmStatic
    @Deprecated("Use sendEvent instead", ReplaceWith("sendEvent(name, params)"))
    fun logEvent(name: String, params: AdropEventParam? = null) {
        sendEvent(name, params)
    }

    @JvmStatic
    fun sendEvent(name: String, params: AdropEventParam? = null) {
        if (name.length == 0 || name.length > 64) {
            logger.error("event name length(${name.length}) is invalid (must be 1..64)")
            return
        }

        // The context result is unused; this only probes whether the SDK can supply one, and when
        // the lookup throws, the event is dropped without a log.
        try {
            AdropSdk.getInstance().getContext()
        } catch (e: Exception) {
            return
        }

        // Tracking runs on eventExecutor, so this returns before the event is recorded.
        eventExecutor.launch(SendEventLambda(params, name))
    }

    /**
     * Marks a pending server request and starts a sync
     */
    internal fun requestInvoke() {
        // syncToServer still runs even when the timestamp could not be written, because it does
        // its own prefs lookup.
        val adropPrefs = try {
            AdropPrefs(AdropSdk.getInstance().getContext())
        } catch (e: Exception) {
            null
        }
        // A nonzero timestamp is the pending-request marker that flushPendingProperty checks
        // later.
        adropPrefs?.putLong("CUSTOM_PROPERTY_REQUEST_AT", System.currentTimeMillis())
        syncToServer()
    }

    private fun storeProperty(key: String, value: Any?) {
        val adropPrefs = try {
            AdropPrefs(AdropSdk.getInstance().getContext())
        } catch (e: Exception) {
            null
        }
        if (adropPrefs == null) return
        
        // Storage runs on syncManager, so setProperty returns before the property is written.
        syncManager.launch {
            CustomPropertyLambda(key, value, adropPrefs)()
        }
    }

    /**
     * Synchronize custom property to server
     * Cancels the previous pending job and starts a new one
     */
    private fun syncToServer() {
        val adropPrefs = try {
            AdropPrefs(AdropSdk.getInstance().getContext())
        } catch (e: Exception) {
            null
        }
        if (adropPrefs != null) {
            // Check user data consent
            if (!userDataConsent) {
                logger.info("Server sync blocked - user data consent not granted")
                return
            }
            syncManager.debouncedLaunch { DelayedInvokeContinuation(ResetPropertyJob(adropPrefs))() }
        }
    }

    /**
     * Flush pending custom property to server
     * Called by AdropMetricsFlushWorker
     */
    internal fun flushPendingProperty() {
        val adropPrefs = try {
            AdropPrefs(AdropSdk.getInstance().getContext())
        } catch (e: Exception) {
            null
        }
        if (adropPrefs == null) return
        
        // Check if there's a pending request
        val requestAt = adropPrefs.prefs.getLong("CUSTOM_PROPERTY_REQUEST_AT", 0L)
        // getLong returns the default 0L when the key is absent, so no stored marker means no
        // sync.
        if (requestAt == 0L) return
        
        syncToServer()
    }
}
