/*
 * Keeps up to five ad data entries by unit ID in an LRU cache; null data is ignored, and the flag
 * map lets each unit be cached once until removeAdData clears both, with an AdDataExpiryTask
 * launched on each first cache.
 */
package io.adrop.ads

import android.util.LruCache
import io.adrop.ads.model.AdropAdData
import java.util.HashMap

/**
 * 유닛 ID별 광고 데이터 캐시.
 */
internal object AdCache {
    private val adDataCache = LruCache<String, AdropAdData>(5)
    val cachedUnitIds = HashMap<String, Boolean>()

    fun getAdData(unitId: String): AdropAdData? = adDataCache[unitId]

    fun cacheAdData(unitId: String, data: AdropAdData?) {
        if (data == null) return
        if (cachedUnitIds[unitId] == true) return
        cachedUnitIds[unitId] = true
        adDataCache.put(unitId, data)
        AdropSdk.getInstance().scope.launch(
            AdDataExpiryTask(unitId)
        )
    }

    fun removeAdData(unitId: String) {
        cachedUnitIds.remove(unitId)
        adDataCache.remove(unitId)
    }
}
