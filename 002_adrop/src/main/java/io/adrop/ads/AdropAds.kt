/*
 * Keeps the SDK's remote configuration and per-user identity state in memory and mirrors each
 * change to AdropPrefs so it survives restarts. The constructor reloads every value from
 * preferences. loadAppKey validates the app key and resets the uid and user data when that key
 * changes. refreshIfDue or fetchConfig launch a background job, after which fetchRemoteConfig
 * applies the server response. The active flag, the recheck deadline, the inventory version and
 * the per-slot retry deadlines are linked: updateRecheck and updateInventoryVersion change them
 * together, and isEnabled reads them.
 */
package io.adrop.ads

import android.app.Application
import android.text.TextUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropTheme
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import org.json.JSONObject

@Suppress("LongLogTag")
internal class AdropAds(context: Application) {

    val logger = TagLogger(AdropAds::class.java)
    val prefs = AdropPrefs(context)

    /**
     * uid is assigned only through setUid, which ignores empty values, so once set it is only ever
     * replaced, by loadAppKey, and never blanked.
     */
    var uid                   = ""
        private set
    var externalUid           = ""
    var displayTag            = ""
    var displayTagMacro       = ""
    var lastConfigAt          = 0L

    /**
     * active and recheckUntil together decide isEnabled; recheckUntil is an absolute epoch time in
     * ms, with 0 meaning no recheck is scheduled.
     */
    @Volatile var active      = true
    @Volatile var recheckUntil = 0L
    @Volatile var inventoryVersion: String? = null
    /**
     * Maps a slot id to the epoch ms until which that slot backs off; only positive values are
     * stored, and expired entries are pruned each time saveRetryUntil persists the map.
     */
    val retryUntil = LinkedHashMap<String, Long>()
    var refreshPending = false

    /**
     * Set while a config load is in flight so that fetchConfig(force = false) starts at most one
     * load at a time.
     */
    val fetching         = AtomicBoolean(false)

    var playerVersion    = DEFAULT_PLAYER_VERSION
    var theme            = AdropTheme.AUTO
    var marketingConsent: Int? = null
    var marketingConsentedAt: Long? = null
    var appKey: String? = null

    val sdkVersion = lazy(SdkVersion)

    init {
        // setUid skips the empty fallback, so a missing stored uid leaves uid empty and makes
        // loadAppKey generate one.
        setUid(prefs.prefs.getString(KEY_UID, null) ?: "")
        externalUid = prefs.prefs.getString(KEY_EXTERNAL_UID, null) ?: ""

        // A stored tag replaces the in-memory value only when it is non-empty; the default HTML
        // page, which places the ad markup in a full-height body through the <%= data.markup %>
        // placeholder, is used only when the key is absent.
        prefs.prefs.getString(KEY_DISPLAY_TAG, null)?.let { value ->
            if (value.isNotEmpty() && displayTag != value) {
                displayTag = value; prefs.putString(KEY_DISPLAY_TAG, value)
            }
        } ?: run {
            val fallback = "<!DOCTYPE html><html style='height:100%'><head><meta " +
                "charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' " +
                "content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' " +
                "content='nosnippet'><meta name='viewport' content='width=device-width," +
                "height=device-height,initial-scale=1'><base target='_top'><title>Sample Ads Banner</title>" +
                "<style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>"
            if (displayTag != fallback) {
                displayTag = fallback; prefs.putString(KEY_DISPLAY_TAG, fallback)
            }
        }

        prefs.prefs.getString(KEY_DISPLAY_TAG_MACRO, null)?.let { value ->
            if (value.isNotEmpty() && displayTagMacro != value) {
                displayTagMacro = value; prefs.putString(KEY_DISPLAY_TAG_MACRO, value)
            }
        } ?: run {
            val value = "<%= data.markup %>"
            if (displayTagMacro != value) {
                displayTagMacro = value; prefs.putString(KEY_DISPLAY_TAG_MACRO, value)
            }
        }

        // lastConfigAt only moves forward, so an older stored time never lowers it.
        prefs.prefs.getLong(KEY_LAST_CONFIG_AT, 0L).let { value ->
            if (value > lastConfigAt) { lastConfigAt = value; prefs.putLong(KEY_LAST_CONFIG_AT, value) }
        }

        prefs.prefs.getBoolean(KEY_ACTIVE, active).let { value ->
            if (value != active) {
                active = value
                // commit() writes the flag to disk before returning.
                prefs.prefs.edit().putBoolean(KEY_ACTIVE, value).commit()
            }
        }

        // A stored value of 0 or below is removed rather than kept, so an absent key and 0 both
        // mean no recheck.
        prefs.prefs.getLong(KEY_RECHECK_UNTIL, 0L).let { value ->
            if (value != recheckUntil) {
                recheckUntil = value
                if (value <= 0) prefs.remove(KEY_RECHECK_UNTIL) else prefs.putLong(KEY_RECHECK_UNTIL, value)
            }
        }

        inventoryVersion = prefs.prefs.getString(KEY_INVENTORY_VERSION, null)

        (try {
            // Unparseable JSON yields an empty map, and entries that are non-numeric or not
            // positive are dropped; past deadlines are kept until the next save prunes them.
            JSONObject(prefs.prefs.getString(KEY_RETRY_UNTIL, "{}") ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }).apply {
            val keys = keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = optLong(key, 0L)
                if (value > 0) retryUntil[key] = value
            }
        }

        // Load Player version
        playerVersion = prefs.prefs.getString(KEY_PLAYER_VERSION, "")?.takeIf { it.isNotEmpty() } ?: DEFAULT_PLAYER_VERSION

        // Load theme
        (try {
            // An unknown stored name makes enumValueOf throw and falls back to AUTO; since theme
            // starts as AUTO, nothing is written back in that case.
            prefs.prefs.getString(KEY_THEME_MODE, "AUTO")?.let { stored ->
                enumValueOf<AdropTheme>(stored)
            } ?: AdropTheme.AUTO
        } catch (e: Exception) {
            AdropTheme.AUTO
        }).let { value ->
            if (value != theme) { theme = value; prefs.putString(KEY_THEME_MODE, value.name) }
        }

        // Load marketing consent
        marketingConsent = if (prefs.prefs.contains(KEY_MARKETING_CONSENT)) {
            prefs.prefs.getInt(KEY_MARKETING_CONSENT, 0)
        } else null

        // Both consent values use contains(), so a value that was never set reads as null rather
        // than 0.
        marketingConsentedAt = if (prefs.prefs.contains(KEY_MARKETING_CONSENTED_AT)) {
            prefs.prefs.getLong(KEY_MARKETING_CONSENTED_AT, 0L)
        } else null
    }

    /**
     * Applies the response in a fixed order: display tag and macro, then active and recheck, then
     * inventory version, then lastConfigAt, then the player, backfills and refresh settings. Any
     * exception skips the remaining steps and downloads the default player version instead.
     */
    suspend fun fetchRemoteConfig() {
        val sdk = AdropSdk.getInstance()
        try {
            val wrapper = sdk.adService.fetchRemoteConfig()
            // Only the usage-limit error code counts as an error here; other responses without a
            // remote config still leave the SDK active.
            val graphqlError = wrapper.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED
            val data = wrapper.response?.data
            val remoteConfig = data?.getRemoteConfig
            val ext = wrapper.response?.extensions

            // The tag and its macro change together: a banner reads both under the same lock
            synchronized(this) {
                // Update displayTag from remote config
                run {
                    // A missing displayTag restores the default page, so a config without the
                    // field undoes an earlier server tag.
                    val value = remoteConfig?.displayTag ?: run {
                        "<!DOCTYPE html><html style='height:100%'><head><meta " +
                            "charset='utf-8'><meta name='robots' content='noindex'><meta name='robots' " +
                            "content='nofollow'><meta name='robots' content='noarchive'><meta name='robots' " +
                            "content='nosnippet'><meta name='viewport' content='width=device-width," +
                            "height=device-height,initial-scale=1'><base target='_top'><title>Sample Ads Banner</title>" +
                            "<style>button, html, p {margin: 0;padding: 0}</style></head><body style='margin:0;padding:0;height:100%'><%= data.markup %></body></html>"
                    }
                    if (value.isNotEmpty() && displayTag != value) {
                        displayTag = value; prefs.putString(KEY_DISPLAY_TAG, value)
                    }
                }

                // Update displayTagMacro from remote config
                run {
                    val value = remoteConfig?.displayTagMacro ?: run { "<%= data.markup %>" }
                    if (value.isNotEmpty() && displayTagMacro != value) {
                        displayTagMacro = value; prefs.putString(KEY_DISPLAY_TAG_MACRO, value)
                    }
                }
            }

            // wasActive is read before updateRecheck overwrites active, so the following call can
            // see an inactive-to-active switch.
            val wasActive = active
            // Example: no remote config plus a usage-limit error gives activeValue false, so the
            // SDK turns inactive and a recheckAt within seven days decides when isEnabled turns
            // true again; without that error, a missing config keeps it active.
            val activeValue = remoteConfig?.active ?: !graphqlError
            updateRecheck(ext?.get("recheckAt"), activeValue)
            // Retries are cleared when the config just switched from inactive to active
            updateInventoryVersion(ext?.get("inventoryVersion"), remoteConfig != null && !wasActive && active)

            // Stamped on every completed response, even a usage-limit error, which postpones the
            // next refreshIfDue by the refresh interval.
            System.currentTimeMillis().let { value ->
                if (value > lastConfigAt) { lastConfigAt = value; prefs.putLong(KEY_LAST_CONFIG_AT, value) }
            }

            if (graphqlError) logger.error("remote config failed. "+wrapper.errorCode)

            // Update Player version and download latest Player
            val version = remoteConfig?.playerVersion ?: DEFAULT_PLAYER_VERSION
            // A changed version deletes the old player files before the new version is recorded;
            // downloadPlayer then runs on every fetch, whether or not the version changed.
            if (version != playerVersion) {
                AdPlayerManager.deletePlayer(sdk.getContext())
                playerVersion = version
                prefs.putString(KEY_PLAYER_VERSION, version)
            }
            AdPlayerManager.downloadPlayer(sdk.getContext(), playerVersion)

            // Backfills and refresh settings apply only when the config carries them; absent
            // fields leave the earlier values in place.
            remoteConfig?.backfills?.let { applyBackfills(it) }
            remoteConfig?.refresh?.let { applyRefreshConfig(it) }
        } catch (e: Exception) {
            logger.error("remote config failed. "+e)
            // Download default Player version on failure
            AdPlayerManager.downloadPlayer(sdk.getContext(), DEFAULT_PLAYER_VERSION)
        }
    }

    /**
     * Empty values and repeats are ignored, so preferences are written only on a real change.
     */
    fun setUid(value: String) {
        if (value.isNotEmpty() && uid != value) { uid = value; prefs.putString(KEY_UID, value) }
    }

    /**
     * Both shown callers hold the instance lock. It drops deadlines at or before now, then
     * rewrites the whole map as one JSON object such as {"slotA": 5000}.
     */
    fun saveRetryUntil() {
        val nowMs = System.currentTimeMillis()
        retryUntil.entries.removeAll { it.value <= nowMs }
        val json = JSONObject()
        retryUntil.forEach { (slotId, backoffUntil) -> json.put(slotId, backoffUntil) }
        prefs.putString(KEY_RETRY_UNTIL, json.toString())
    }
    /**
     * A non-string version counts as absent, and retries are then cleared only when the caller
     * asks. A different string replaces the stored version and clears retries. A repeat of the
     * current version changes nothing.
     */
    @Synchronized
    fun updateInventoryVersion(value: Any?, clearRetries: Boolean) {
        val nextVersion = value as? String
        if (nextVersion == null) { if (clearRetries) this.clearRetries() }
        else if (nextVersion != inventoryVersion) {
            inventoryVersion = nextVersion; prefs.putString(KEY_INVENTORY_VERSION, nextVersion); this.clearRetries()
        }
    }
    /**
     * Clears retries first, then forgets the version, so the next string version any fetch reports
     * is treated as new and clears retries again.
     */
    @Synchronized
    fun clearInventoryVersion() {
        clearRetries(); inventoryVersion = null; prefs.remove(KEY_INVENTORY_VERSION)
    }

    /**
     * force sets the flag without checking it, so a forced load can run alongside one already in
     * flight. Otherwise, compareAndSet lets only the first caller through while the flag is set.
     * The flag is reset here only when launching fails.
     */
    fun fetchConfig(force: Boolean) {
        when {
            force     -> fetching.set(true)
            !fetching.compareAndSet(false, true) -> return
        }
        try {
            AdropSdk.getInstance().scope.launch { GuardedLoadJob.run(this) }
        } catch (e: Exception) {
            fetching.set(false)
            logger.error("remote config failed. " + e)
        }
    }

    /**
     * A raw value that is not a map returns before anything is cleared, keeping the stored
     * backfills.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyBackfills(raw: Any?) {
        try {
            val root = raw as? Map<*, *> ?: return
            // All stored backfills are cleared once raw is a map, even an empty one. Entries with
            // non-string provider types, unit ids or values are skipped.
            prefs.clearBackfills()
            root.forEach { (providerType, rawUnitValues) ->
                if (providerType !is String) return@forEach
                val unitValues = rawUnitValues as? Map<*, *> ?: return@forEach
                unitValues.forEach { (unitId, rawValue) ->
                    if (unitId !is String || rawValue !is String) return@forEach
                    prefs.putBackfillValue(providerType, unitId, rawValue)
                }
            }
        } catch (e: Exception) {
            logger.error("Failed to parse backfills: $e")
        }
    }

    /**
     * Fields that are missing or of the wrong type reach the listener as null. Numbers are
     * truncated by toInt(), so an interval of 30.9 becomes 30. Nothing happens when no listener is
     * registered.
     */
    fun applyRefreshConfig(raw: Any?) {
        try {
            val map = raw as? Map<*, *> ?: return
            val enabled  = map["enabled"] as? Boolean
            val interval = (map["interval"] as? Number)?.toInt()
            val maxCount = (map["maxCount"] as? Number)?.toInt()

            RefreshConfigHolder.listener?.invoke(enabled, interval, maxCount)
        } catch (e: Exception) {
            logger.error("Failed to parse refresh config: $e")
        }
    }

    /**
     * An inactive SDK becomes enabled once the recheck deadline passes: with recheckUntil 5,000
     * and now 6,000 this returns true, while a recheckUntil of 0 keeps it disabled until a config
     * turns it active again.
     */
    @Synchronized
    fun isEnabled(): Boolean =
        active || (recheckUntil > 0 && System.currentTimeMillis() >= recheckUntil)

    /**
     * Stores now plus the TTL, capped at one day: a TTL of 172,800,000 ms with now 1,000 gives
     * 86,401,000. Zero, negative or unparseable TTLs leave the slot unchanged.
     */
    @Synchronized
    fun scheduleRetry(slotId: String, value: Any?) {
        parseLong(value)?.takeIf { it > 0 }?.let { ttlMs ->
            retryUntil[slotId] = System.currentTimeMillis() + minOf(ttlMs, MAX_RETRY_TTL_MS)
            saveRetryUntil()
        }
    }

    @Synchronized
    fun clearRetries() {
        // Skips the preference write when there is nothing to clear.
        if (retryUntil.isEmpty()) return
        retryUntil.clear()
        saveRetryUntil()
    }

    /** Loads the app key from assets/adrop_service.json and resets the uid and user data when the key changed. */
    fun loadAppKey(appKeyName: String?) {
        val context = AdropSdk.getInstance().getContext()
        // A caller-given name wins when it is non-blank and present in the file; otherwise
        // ApiKeyNames.appKeyParam is tried. A missing or unreadable file yields no candidate,
        // leaving appKey as it was.
        val candidate = try {
            val text = context.assets.open("adrop_service.json")
                .bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            val paramName = ApiKeyNames.appKeyParam
            val key = when {
                appKeyName != null && appKeyName.isNotBlank() && json.has(appKeyName) -> json.optString(appKeyName)
                json.has(paramName) -> json.optString(paramName)
                else -> {
                    logger.error("APP_KEY not found in adrop_service.json. Tried '$appKeyName' and fallback '$paramName'.")
                    null
                }
            }
            key
        } catch (e: Exception) {
            logger.error("NOT_FOUND /project path/assets/adrop_service.json. " + e)
            null
        }
        // A key is accepted when it has three JWT segments and its platform claim is "android" or absent
        if (candidate != null) {
            try {
                val parts = candidate.split(".")
                // A key without exactly three dot-separated parts, or whose platform parse throws,
                // is not accepted.
                val accepted = parts.size == 3 && try {
                    val platform = JwtParser.parsePlatform(candidate)
                    platform == null || platform == "android"
                } catch (e: Exception) {
                    false
                }
                if (accepted) {
                    appKey = candidate
                } else {
                    // A rejected key clears appKey only when it carries a platform claim;
                    // otherwise the previous appKey stays.
                    val platform = JwtParser.parsePlatform(candidate)
                    if (platform != null) {
                        if (platform != "android") {
                            // wrong platform
                            logger.error("Invalid app_key: platform is not 'android' but '$platform'")
                        } else {
                            logger.error("Invalid app_key: validation failed")
                        }
                        appKey = null
                    }
                }
            } catch (e: Exception) {
                logger.error("NOT_FOUND /project path/assets/adrop_service.json. " + e)
            }
        }
        // Regenerate the uid and reset user data when there is no uid yet or the stored app key differs.
        val expectedCached = appKey ?: ""
        // On a first run the stored key is null, which TextUtils.equals never matches with even an
        // empty expected key, so the first call always generates a uid.
        val lastCached = prefs.prefs.getString(KEY_APP_KEY, null)
        if (uid.isEmpty() || !TextUtils.equals(expectedCached, lastCached)) {
            // ULID-style id: 48-bit timestamp followed by 10 random bytes, 5 bits per symbol
            val time = System.currentTimeMillis()
            val entropy = Random.nextBytes(10)
            // The 48-bit bound keeps the timestamp within the ten time symbols: those hold 50
            // bits, so the first symbol's top two bits are always zero.
            require(time >= 0 && time <= 0xFFFFFFFFFFFFL && entropy.size >= 10) {
                "Time is too long, or entropy is less than 10 bytes or null"
            }
            val base32Symbols = Base32Codec.base32Digits
            // The ten time symbols take 5 bits each from the most significant end. The ten entropy
            // bytes (80 bits) then fill sixteen more symbols, each masked with 0x1F and joining
            // bits across byte boundaries, giving a 26-character id.
            val id = charArrayOf(
                base32Symbols[(time ushr 45).toInt() and 0x1F],
                base32Symbols[(time ushr 40).toInt() and 0x1F],
                base32Symbols[(time ushr 35).toInt() and 0x1F],
                base32Symbols[(time ushr 30).toInt() and 0x1F],
                base32Symbols[(time ushr 25).toInt() and 0x1F],
                base32Symbols[(time ushr 20).toInt() and 0x1F],
                base32Symbols[(time ushr 15).toInt() and 0x1F],
                base32Symbols[(time ushr 10).toInt() and 0x1F],
                base32Symbols[(time ushr 5).toInt() and 0x1F],
                base32Symbols[time.toInt() and 0x1F],
                base32Symbols[(entropy[0].toInt() and 0xFF) ushr 3],
                base32Symbols[(entropy[0].toInt() shl 2
                    or ((entropy[1].toInt() and 0xFF) ushr 6)) and 0x1F],
                base32Symbols[((entropy[1].toInt() and 0xFF) ushr 1) and 0x1F],
                base32Symbols[(entropy[1].toInt() shl 4
                    or ((entropy[2].toInt() and 0xFF) ushr 4)) and 0x1F],
                base32Symbols[(entropy[2].toInt() shl 1
                    or ((entropy[3].toInt() and 0xFF) ushr 7)) and 0x1F],
                base32Symbols[((entropy[3].toInt() and 0xFF) ushr 2) and 0x1F],
                base32Symbols[(entropy[3].toInt() shl 3
                    or ((entropy[4].toInt() and 0xFF) ushr 5)) and 0x1F],
                base32Symbols[entropy[4].toInt() and 0x1F],
                base32Symbols[(entropy[5].toInt() and 0xFF) ushr 3],
                base32Symbols[(entropy[5].toInt() shl 2
                    or ((entropy[6].toInt() and 0xFF) ushr 6)) and 0x1F],
                base32Symbols[((entropy[6].toInt() and 0xFF) ushr 1) and 0x1F],
                base32Symbols[(entropy[6].toInt() shl 4
                    or ((entropy[7].toInt() and 0xFF) ushr 4)) and 0x1F],
                base32Symbols[(entropy[7].toInt() shl 1
                    or ((entropy[8].toInt() and 0xFF) ushr 7)) and 0x1F],
                base32Symbols[((entropy[8].toInt() and 0xFF) ushr 2) and 0x1F],
                base32Symbols[(entropy[8].toInt() shl 3
                    or ((entropy[9].toInt() and 0xFF) ushr 5)) and 0x1F],
                base32Symbols[entropy[9].toInt() and 0x1F]
            )
            // The new uid and the current app key are stored together, so the next call sees them
            // match and keeps the id.
            setUid(String(id))
            prefs.putString(KEY_APP_KEY, appKey ?: "")
            // Everything tied to the previous user is reset: external uid, custom properties,
            // marketing consent, the active state with no recheck, and the inventory version with
            // its retries.
            externalUid = ""
            prefs.putString(KEY_EXTERNAL_UID, "")
            prefs.putString(KEY_CUSTOM_PROPERTY, "{}")
            marketingConsent = null
            marketingConsentedAt = null
            prefs.remove(KEY_MARKETING_CONSENT)
            prefs.remove(KEY_MARKETING_CONSENTED_AT)
            updateRecheck(null, true)
            clearInventoryVersion()
        }
    }

    fun refreshIfDue() {
        val now       = System.currentTimeMillis()
        val lastMs    = lastConfigAt
        // Example: a lastConfigAt of 1,000,000 gives a due time of 2,800,000. A recheckUntil of
        // 2,000,000 falls in range and moves the fetch earlier, while 0 or a later recheck keeps
        // 2,800,000.
        val dailyDue  = lastMs + CONFIG_REFRESH_INTERVAL_MS
        val targetDue = recheckUntil.takeIf { it in 1 until dailyDue } ?: dailyDue
        if (now < targetDue) return
        // Not forced, so a load already in flight makes this call a no-op.
        fetchConfig(force = false)
    }

    fun getThemeMode(): String {
        // AUTO follows the device night-mode bits and returns "dark" or "light"; any other theme
        // returns its lowercased enum name.
        if (theme == AdropTheme.AUTO) {
            val uiMode = AdropSdk.getInstance().getContext().resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK
            return if (uiMode == android.content.res.Configuration.UI_MODE_NIGHT_YES)
                "DARK".lowercase()
            else
                "LIGHT".lowercase()
        }
        return theme.name.lowercase()
    }
    /**
     * Active requests, missing values and non-positive values clear the deadline. Otherwise, the
     * absolute time is kept only if it lies at most seven days ahead: with now at 0, 3,600,000 is
     * kept and 700,000,000 becomes 0. A time already past is kept, which makes isEnabled true at
     * once.
     */
    @Synchronized
    fun updateRecheck(value: Any?, requestedActive: Boolean) {
        val requested = parseLong(value)
        val next = if (requestedActive || requested == null || requested <= 0) 0L
                   else requested.takeIf { it - System.currentTimeMillis() <= MAX_RECHECK_MS } ?: 0L
        if (next != recheckUntil) {
            recheckUntil = next
            if (next <= 0) prefs.remove(KEY_RECHECK_UNTIL) else prefs.putLong(KEY_RECHECK_UNTIL, next)
        }
        if (requestedActive != active) {
            // Written with commit(), as in the constructor, so the flag reaches disk before
            // returning.
            active = requestedActive; prefs.prefs.edit().putBoolean(KEY_ACTIVE, requestedActive).commit()
        }
    }

    private companion object {
        const val KEY_UID = "adrop_uid"
        const val KEY_EXTERNAL_UID = "adrop_external_uid"
        const val KEY_DISPLAY_TAG = "adrop_displayTag"
        const val KEY_DISPLAY_TAG_MACRO = "adrop_displayTagMacro"
        const val KEY_LAST_CONFIG_AT = "adrop_lastConfigAt"
        const val KEY_ACTIVE = "adrop_active"
        const val KEY_RECHECK_UNTIL = "adrop_recheckUntil"
        const val KEY_INVENTORY_VERSION = "adrop_inventoryVersion"
        const val KEY_RETRY_UNTIL = "adrop_retryUntil"
        const val KEY_PLAYER_VERSION = "adrop_playerVersion"
        const val KEY_THEME_MODE = "adrop_themeMode"
        const val KEY_MARKETING_CONSENT = "adrop_marketing_consent"
        const val KEY_MARKETING_CONSENTED_AT = "adrop_marketing_consented_at"
        const val KEY_APP_KEY = "adrop_appKey"
        const val KEY_CUSTOM_PROPERTY = "CUSTOM_PROPERTY"
        /**
         * Used when the server names no player version and whenever the config fetch fails.
         */
        const val DEFAULT_PLAYER_VERSION = "v0.0.22"
        /**
         * One day, the cap on a slot's retry backoff.
         */
        const val MAX_RETRY_TTL_MS = 86_400_000L
        /**
         * Thirty minutes between routine config fetches in refreshIfDue.
         */
        const val CONFIG_REFRESH_INTERVAL_MS = 1_800_000L
        /**
         * Seven days, the furthest ahead a recheck deadline may lie.
         */
        const val MAX_RECHECK_MS = 604_800_000L
    }
}
