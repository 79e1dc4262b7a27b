/*
 * Stores one unit's splash ad records as JSON in private shared preferences and picks the record
 * that is eligible to show right now. Every key ends with the unit id, so several units share one
 * preferences file without colliding.
 */
package io.adrop.ads

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * 스플래시 광고 캐시 (SharedPreferences)
 */
internal class SplashAdCache(val context: Context, val unitId: String) {
    val logger = TagLogger(SplashAdCache::class.java)
    val cacheTtl = 604800000L  // 7일 (ms)

    fun saveAds(ads: List<TransactionRecord>) {
        val scope = AdropSdk.getInstance().scope
        // An empty list clears the stored entries rather than writing an empty array.
        if (ads.isEmpty()) {
            scope.launch(RemoveSplashAdPrefsSuspend(this))
            return
        }

        val jsonArray = JSONArray()
        // map is used only for its side effects: each ad starts a background image download for
        // its creative and adds one JSON object.
        ads.map { ad ->
            scope.launch { CachedImageDownloader(context, ad.creative, EmptyUnitCallback).download() }
            jsonArray.put(JSONObject().apply {
                put("txId", ad.txId)
                put("creative", ad.creative)
                put("startTime", ad.startTime)
                put("endTime", ad.endTime)
                put("closeTime", ad.closeTime)
                put("campaignId", ad.campaignId)
            })
        }

        // The write runs on the SDK scope, so it may finish after saveAds returns; commit blocks
        // that coroutine, not the caller.
        scope.launch {
            with(getPreferences().edit()) {
                putString("adrop_splash_ads_" + unitId, jsonArray.toString())
                putLong("adrop_splash_ads_updated_at_" + unitId, System.currentTimeMillis())
                commit()
            }
        }
    }

    fun findValidAd(ads: List<TransactionRecord>): TransactionRecord? {
        val now = System.currentTimeMillis()
        // The first match in list order wins. Test units skip the time window. Otherwise the
        // window includes the start and excludes the end: with start 1000 and end 2000, a now of
        // 1500 qualifies but a now of 2000 does not.
        return ads.find { ad ->
            if (unitId.contains("PUBLIC_TEST_UNIT_ID")) ad.creative.isNotEmpty()
            else (ad.startTime <= now && now < ad.endTime) && ad.creative.isNotEmpty()
        }
    }

    fun getPreferences(): SharedPreferences = context.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
}
