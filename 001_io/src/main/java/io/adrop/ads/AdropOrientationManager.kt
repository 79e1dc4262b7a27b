/*
 * Briefly keeps one fetched ad per unit so it can be picked up again. cacheAd stores it and
 * schedules its removal, isAdReady and getAdData read it back, and evictAd clears both stores.
 */
package io.adrop.ads

import android.util.LruCache
import io.adrop.ads.model.AdropAdData
import kotlinx.coroutines.delay

internal object AdropOrientationManager {
    private val adCache = LruCache<String, AdropAdData>(5)
    private val cachedUnits = HashMap<String, Boolean>()

    fun isAdReady(unitId: String): Boolean {
        val isCached = cachedUnits[unitId] == true
        // Both the flag and the entry must exist, since the LRU of five may drop data while the
        // flag stays set.
        return isCached && adCache.get(unitId) != null
    }

    fun getAdData(unitId: String): AdropAdData? {
        return adCache.get(unitId)
    }

    fun cacheAd(unitId: String, data: AdropAdData?) {
        if (data == null) return
        // A flagged unit keeps its first ad, and later ads are ignored until eviction clears the
        // flag.
        if (cachedUnits[unitId] == true) return

        cachedUnits[unitId] = true
        adCache.put(unitId, data)

        // Drop the kept ad again after a short grace period
        AdropInternal.getInstance().backgroundThreadExecutor.execute {
            delay(3000)
            // After 3000 ms the removal is handed to the UI executor.
            AdropInternal.getInstance().uiThreadExecutor.execute {
                evictAd(unitId)
            }
        }
    }

    fun evictAd(unitId: String) {
        cachedUnits.remove(unitId)
        adCache.remove(unitId)
    }
}
