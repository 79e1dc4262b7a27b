/*
 * Holds the SDK's persisted runtime settings: user id, display tag template and macro, active
 * flag, theme and the time of the last remote config. It loads them from AdropPreferences at
 * construction and writes each one back whenever a setter sees a changed value. loadAppKey reads
 * the app key from the bundled adrop_service.json asset. It creates a fresh time-plus-random uid
 * when no uid exists or the key differs from the one stored with the last uid. syncRemoteConfig
 * fetches server settings on the background executor, the first time unconditionally and
 * afterwards only once the last fetch is at least 30 minutes old. Each fetch also starts an ad
 * player script download and may replace the stored backfill HTML.
 */
package io.adrop.ads.core

import android.app.Application
import android.content.res.Configuration
import android.text.TextUtils
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.JWTHelper
import io.adrop.ads.helper.ULID
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropTheme
import io.adrop.ads.storage.AdropPreferences
import org.json.JSONObject
import java.util.Locale
import kotlin.random.Random

internal class AdropConfig(application: Application) {
    private val logger = SimpleLogger(AdropConfig::class.java)
    private val preferences = AdropPreferences(application)

    /**
     * Empty until a stored or generated uid arrives; setUid ignores empty values, so once set the
     * uid can be replaced but never cleared.
     */
    var uid = ""
        private set
    var displayTag = ""
        private set
    var displayTagMacro = ""
        private set
    /**
     * Epoch milliseconds from System.currentTimeMillis of the last fetch that returned without an
     * exception; setLastConfigAt only lets it move forward.
     */
    var lastConfigAt = 0L
        private set
    var active = true
        private set
    /**
     * Not persisted, so the first syncRemoteConfig call on each new instance always fetches, and
     * later calls go through the staleness check.
     */
    private var syncStarted = false
    var playerVersion: String = "v0.0.13"
        private set
    var themeMode: AdropTheme = AdropTheme.AUTO
        private set

    val sdkVersion: String by lazy {
        "1.7.0-alpha02"
    }
    var appKey: String? = null
        private set

    init {
        setUid(preferences.uid)

        // Stored values win; the built-in template with its <%= data.markup %> placeholder is used
        // only when preferences hold null.
        setDisplayTag(preferences.displayTag ?: "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Adrop Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>")
        setDisplayTagMacro(preferences.displayTagMacro ?: "<%= data.markup %>")
        setLastConfigAt(preferences.lastConfigAt)
        setActive(preferences.isActive)
        setThemeMode(
            try {
                // valueOf throws for a name that matches no AdropTheme constant, and that case
                // falls back to AUTO.
                AdropTheme.valueOf(preferences.themeMode)
            } catch (e: Exception) {
                AdropTheme.AUTO
            }
        )
    }

    fun setUid(uid: String) {
        // Empty or unchanged values are ignored, so preferences are written only on a real change;
        // the other string setters follow the same rule.
        if ((uid.isNotEmpty() && uid != this.uid)) {
            this.uid = uid
            preferences.putString("adrop_uid", uid)
        }
    }

    fun setDisplayTag(displayTag: String) {
        if ((displayTag.isNotEmpty() && displayTag != this.displayTag)) {
            this.displayTag = displayTag
            preferences.putString("adrop_displayTag", displayTag)
        }
    }

    fun setDisplayTagMacro(displayTagMacro: String) {
        if ((displayTagMacro.isNotEmpty() && displayTagMacro != this.displayTagMacro)) {
            this.displayTagMacro = displayTagMacro
            preferences.putString("adrop_displayTagMacro", displayTagMacro)
        }
    }

    fun setLastConfigAt(lastConfigAt: Long) {
        // Only a later timestamp is accepted, e.g. passing 1000 while 2000 is held changes
        // nothing.
        if (lastConfigAt > this.lastConfigAt) {
            this.lastConfigAt = lastConfigAt
            preferences.putLong("adrop_lastConfigAt", lastConfigAt)
        }
    }

    fun setActive(active: Boolean) {
        if (active != this.active) {
            this.active = active
            // Written through the raw SharedPreferences editor with commit(), which blocks until
            // the value is on disk.
            val editor = preferences.prefs.edit()
            editor.putBoolean("adrop_active", active)
            editor.commit()
        }
    }

    fun setThemeMode(themeMode: AdropTheme) {
        if (themeMode != this.themeMode) {
            this.themeMode = themeMode
            preferences.putString("adrop_themeMode", themeMode.name)
        }
    }

    fun loadAppKey(fallbackKey: String?) {
        AdropInternal.instance.application.let { app ->
            try {
                val json = app.assets.open("adrop_service.json").bufferedReader().use { it.readText() }
                val root = JSONObject(json)

                // A non-blank fallbackKey is tried first as a JSON field name; app_key is used
                // only when that field is absent.
                val key = if (fallbackKey != null && fallbackKey.isNotBlank() && root.has(fallbackKey)) {
                    root.optString(fallbackKey)
                } else if (root.has("app_key")) {
                    root.optString("app_key")
                } else {
                    logger.log("APP_KEY not found in adrop_service.json. Tried '$fallbackKey' and fallback 'app_key'.")
                    null
                }

                // A key is stored only when JWTHelper accepts it as an Android JWT. A rejected key
                // with a readable platform claim clears appKey, while one whose platform can't be
                // read leaves appKey as it was.
                if (key != null && JWTHelper.isAndroidJwt(key)) {
                    appKey = key
                } else if (key != null) {
                    // decode JWT payload to inspect platform claim
                    val platform = JWTHelper.getPlatform(key)
                    if (platform != null) {
                        if (platform == "android") {
                            logger.log("Invalid app_key: validation failed")
                            appKey = null
                        } else {
                            logger.log("Invalid app_key: platform is not 'android' but '$platform'")
                            appKey = null
                        }
                    }
                }
            } catch (e: Exception) {
                // A missing asset or malformed JSON is only logged; the uid check below still runs
                // with whatever appKey holds.
                logger.log("NOT_FOUND /project path/assets/adrop_service.json. $e")
            }
        }

        // keep the current uid while the app key is unchanged
        if (uid.isNotEmpty() && TextUtils.equals(appKey ?: "", preferences.prefs.getString("adrop_appKey", null))) {
            // A null appKey compares as "", while a never-stored key reads as null, so a first run
            // with no stored key always falls through and creates a uid.
            return
        }

        // generate new uid (ULID: 48-bit timestamp and 80-bit random part, base32 encoded)
        val time = System.currentTimeMillis()
        val entropy: ByteArray? = Random.nextBytes(10)
        // 281474976710655 is 2^48 - 1, the largest time that fits the 48-bit field.
        if (time < 0L || time > 281474976710655L || entropy == null || entropy.size < 10) {
            throw IllegalArgumentException("Time is too long, or entropy is less than 10 bytes or null")
        }
        // Indexed only with 5-bit values, 0 to 31.
        val encoding = ULID.ENCODING_CHARS
        val chars = CharArray(26)
        for (index in 0 until 10) {
            // Ten characters carry 50 bits: index 0 takes bits 45 and up, only 3 of which can be
            // set since time is below 2^48, and index 9 takes the lowest 5 bits.
            chars[index] = encoding[(time ushr (45 - index * 5)).toInt() and 0x1f]
        }
        // every 5 random bytes become 8 characters
        for (group in 0 until 2) {
            // toInt() sign-extends negative bytes; the "and 0xff" before each ushr and the final
            // "and 0x1f" drop those extra bits.
            val b0 = entropy[group * 5].toInt()
            val b1 = entropy[group * 5 + 1].toInt()
            val b2 = entropy[group * 5 + 2].toInt()
            val b3 = entropy[group * 5 + 3].toInt()
            val b4 = entropy[group * 5 + 4].toInt()
            val offset = 10 + group * 8
            // Example with b0 = 0xFF: char 0 is 0xFF ushr 3 = 31, and char 1 is (b0 shl 2) and
            // 0x1f = 28 plus the top two bits of b1, i.e. the low three bits of b0 followed by
            // b1's top two.
            chars[offset] = encoding[(b0 and 0xff) ushr 3]
            chars[offset + 1] = encoding[((b0 shl 2) or ((b1 and 0xff) ushr 6)) and 0x1f]
            chars[offset + 2] = encoding[((b1 and 0xff) ushr 1) and 0x1f]
            chars[offset + 3] = encoding[((b1 shl 4) or ((b2 and 0xff) ushr 4)) and 0x1f]
            chars[offset + 4] = encoding[((b2 shl 1) or ((b3 and 0xff) ushr 7)) and 0x1f]
            chars[offset + 5] = encoding[((b3 and 0xff) ushr 2) and 0x1f]
            chars[offset + 6] = encoding[((b3 shl 3) or ((b4 and 0xff) ushr 5)) and 0x1f]
            chars[offset + 7] = encoding[b4 and 0x1f]
        }
        // The app key is stored next to the new uid so the next loadAppKey with the same key keeps
        // it, and custom properties start over as an empty JSON object.
        setUid(String(chars))
        preferences.putString("adrop_appKey", appKey ?: "")
        preferences.putString("CUSTOM_PROPERTY", "{}")
    }

    fun syncRemoteConfig() {
        if (syncStarted) {
            return syncRemoteConfigIfStale()
        }

        // Set before the fetch completes; if this first fetch fails, lastConfigAt stays old, so a
        // later call's staleness check will fetch again.
        syncStarted = true

        val adropInternal = AdropInternal.instance
        adropInternal.backgroundThreadExecutor.launch {
            try {
                val response = adropInternal.api.fetchRemoteConfig()

                val errorCode = response.errorCode
                // The usage limit code is the only error acted on here; it decides the active flag
                // when the response carries no active value.
                val accountLimitExceeded = errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED

                val config = response.response?.data?.getRemoteConfig

                // save
                setDisplayTag(config?.displayTag ?: "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Adrop Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>")
                setDisplayTagMacro(config?.displayTagMacro ?: "<%= data.markup %>")
                // Example: no config plus a limit-exceeded error gives active = false; no config
                // with any other error code gives true.
                setActive(config?.active ?: !accountLimitExceeded)

                // Stamped even when the response held no config, so the next staleness check
                // counts from now.
                setLastConfigAt(System.currentTimeMillis())

                if (accountLimitExceeded) {
                    logger.log("remote config failed. $errorCode")
                }

                playerVersion = config?.playerVersion ?: "v0.0.13"

                // The script download runs after every fetch, with the server's player version or
                // the default one; the catch below uses the default too.
                AdPlayerScriptManager.download(adropInternal.application, playerVersion)

                // A missing backfills field leaves the stored backfills untouched.
                config?.backfills?.let { applyBackfills(this, it) }
            } catch (e: Exception) {
                logger.log("remote config failed. $e")
                AdPlayerScriptManager.download(adropInternal.application, "v0.0.13")
            }
        }
    }

    private fun syncRemoteConfigIfStale() {
        val sessionDuration = 30 * 60 * 1000
        // 30 * 60 * 1000 = 1,800,000 ms; e.g. a config fetched 20 minutes ago (1,200,000 ms) still
        // counts as fresh and nothing is fetched.
        if ((System.currentTimeMillis() - lastConfigAt) < sessionDuration) {
            return
        }

        val adropInternal = AdropInternal.instance
        // Repeats syncRemoteConfig's fetch-and-save steps with the same defaults, without touching
        // syncStarted.
        adropInternal.backgroundThreadExecutor.launch {
            try {
                val response = adropInternal.api.fetchRemoteConfig()

                val errorCode = response.errorCode
                val accountLimitExceeded = errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED

                val config = response.response?.data?.getRemoteConfig

                // save
                setDisplayTag(config?.displayTag ?: "<!DOCTYPE html><html style='height:100%'><head><meta charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' content='nosnippet'><meta name='viewport' content='width=device-width,height=device-height,initial-scale=1'><base target='_top'><title>Adrop Ads Banner</title><style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>")
                setDisplayTagMacro(config?.displayTagMacro ?: "<%= data.markup %>")
                setActive(config?.active ?: !accountLimitExceeded)

                setLastConfigAt(System.currentTimeMillis())

                if (accountLimitExceeded) {
                    logger.log("remote config failed. $errorCode")
                }

                playerVersion = config?.playerVersion ?: "v0.0.13"

                AdPlayerScriptManager.download(adropInternal.application, playerVersion)

                config?.backfills?.let { applyBackfills(this, it) }
            } catch (e: Exception) {
                logger.log("remote config failed. $e")
                AdPlayerScriptManager.download(adropInternal.application, "v0.0.13")
            }
        }
    }

    fun updateUid(newUid: String) {
        // An unchanged uid returns at once, without clearing custom properties or syncing.
        if (newUid == uid) return
        setUid(newUid)
        // Custom properties are reset to an empty JSON object whenever the uid changes, and a
        // remote config sync follows.
        preferences.putString("CUSTOM_PROPERTY", "{}")
        if (syncStarted) {
            syncRemoteConfigIfStale()
        } else {
            syncRemoteConfig()
        }
    }

    fun currentThemeName(): String {
        // Returns a lowercase theme name, e.g. DARK gives "dark".
        return when (themeMode) {
            // AUTO follows the system night mode
            AdropTheme.AUTO -> if ((AdropInternal.instance.application.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                AdropTheme.DARK.name.lowercase(Locale.ROOT)
            } else {
                AdropTheme.LIGHT.name.lowercase(Locale.ROOT)
            }
            else -> themeMode.name.lowercase(Locale.ROOT)
        }
    }

    companion object {
        /**
         * Expects a map of location to a map of zone to HTML. A value that is not a Map leaves
         * stored backfills alone; otherwise all are cleared first, entries with non-string keys or
         * values are skipped, and an exception is only logged, possibly after the clear.
         */
        private fun applyBackfills(config: AdropConfig, value: Any) {
            try {
                if (value is Map<*, *>) {
                    config.preferences.clearBackfill()
                    for ((location, zones) in value) {
                        if (location is String) {
                            if (zones !is Map<*, *>) {
                                continue
                            }
                            for ((zone, html) in zones) {
                                if (zone is String && html is String) {
                                    config.preferences.saveBackfill(location, zone, html)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                config.logger.log("Failed to parse backfills: $e")
            }
        }
    }
}
