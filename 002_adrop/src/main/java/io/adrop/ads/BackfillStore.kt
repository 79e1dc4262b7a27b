/*
 * Keeps shared backfill state in thread-safe holders, and builds a unit's BackfillConfig from
 * stored preference strings, one per registered provider type.
 */
package io.adrop.ads

import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.backfill.BackfillLoader
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal object BackfillStore {
    @Volatile
    var backfillLoader: BackfillLoader? = null

    val providerTypes = CopyOnWriteArrayList<String>()
    /**
     * Weak keys drop an entry once its key is otherwise unreachable; WeakHashMap needs the
     * synchronized wrapper.
     */
    val backfillNativeAds: MutableMap<Any, Any> = Collections.synchronizedMap(WeakHashMap())
    val interstitialShowHandlers = ConcurrentHashMap<Any, Any>()
    val rewardedShowHandlers = ConcurrentHashMap<Any, Any>()

    fun loadConfig(unitId: String): BackfillConfig {
        val configs = mutableMapOf<String, String>()
        for (type in providerTypes) {
            val prefs = AdropSdk.getInstance().inventory.prefs
            // For example, type "x" and unit "u" give key "adrop_backfill_x:u".
            val key = "adrop_backfill_$type:$unitId"
            val value = prefs.prefs.getString(key, null)
            if (value != null) {
                configs[type] = value
            }
        }
        return BackfillConfig(configs)
    }
}
