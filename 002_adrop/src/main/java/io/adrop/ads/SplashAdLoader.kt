package io.adrop.ads

import android.content.Context
import android.os.Environment
import io.adrop.ads.model.AdropErrorCode
import java.io.File
import java.util.Timer
import java.util.zip.CRC32
import org.json.JSONArray

/**
 * 스플래시 광고 로드를 담당하는 클래스
 *
 * 캐시 확인 → 캐시 사용 또는 서버 요청을 판단하고,
 * 백그라운드 광고 갱신을 트리거한다.
 */
internal class SplashAdLoader(
        val context: Context,
        val unitId: String,
        val timeout: Long
) {
    val cache = SplashAdCache(context, unitId)

    /** 첫 로드 여부. 백그라운드 업데이트(AdsUpdater)를 최초 1회만 실행하는 플래그 */
    private var firstLoad = true

    /** 광고 로드 완료 여부 */
    internal var loaded = false

    /**
     * 로드된 광고의 트랜잭션 ID
     */
    var txId: String? = null

    /**
     * 로드된 광고의 캠페인 ID
     */
    var campaignId: String? = null

    /** 타임아웃 타이머 */
    var timer: java.util.Timer? = null

    var loading = false

    var finished = false

    /**
     * 광고 로드 요청
     *
     * 로직 1. 캐시에 유효한 광고가 있으면 즉시 콜백으로 전달
     * 로직 2. 캐시가 만료되었으면 서버에 광고를 요청하고, 타임아웃 타이머를 시작
     *
     */
    internal fun load(callback: (TransactionRecord?, AdropErrorCode?) -> Unit) {
        // 비활성화면 로직 수행하지 않음(콜백 즉시 리턴)
        if (!AdropSdk.getInstance().enabled) {
            callback.invoke(null, null)
            return
        }

        // An empty unit ID clears the stored splash ads in the background and reports neither an
        // ad nor an error.
        if (unitId.isEmpty()) {
            AdropSdk.getInstance().scope.launch(RemoveSplashAdAndImagesSuspend(cache))
            callback.invoke(null, null)
            return
        }

        val cacheTimeMillis = cache.getPreferences().getLong("adrop_splash_ads_updated_at_${cache.unitId}", 0)
        val expiryMillis = cacheTimeMillis + cache.cacheTtl

        // The cache is used while fresh, or whenever timeout is zero or less, even if stale. With
        // no saved timestamp the default 0 makes expiry equal cacheTtl, so the cache is stale.
        // Example: saved at 1,000,000 ms with a 600,000 ms TTL, it stays fresh until 1,600,000 ms.
        if (expiryMillis >= System.currentTimeMillis() || timeout <= 0) {

            val json = cache.getPreferences().getString("adrop_splash_ads_${cache.unitId}", null)

            val ads = if (json != null) {
                try {
                    val array = org.json.JSONArray(json)
                    (0 until array.length()).map { i ->
                        val obj = array.getJSONObject(i)
                        TransactionRecord(
                            obj.getString("txId"),
                            obj.getString("creative"),
                            obj.getLong("startTime"),
                            obj.getLong("endTime"),
                            obj.getInt("closeTime"),
                            obj.optString("campaignId", "")
                        )
                    }
                } catch (e: Exception) {
                    // One malformed entry discards the whole list and clears storage, and loading
                    // continues as if nothing were cached.
                    cache.logger.error("failed to parse cached splash ads, clearing cache: $e")
                    AdropSdk.getInstance().scope.launch(RemoveSplashAdAndImagesSuspend(cache))
                    listOf()
                }
            } else listOf()

            val ad = cache.findValidAd(ads)
            loaded = true
            txId = ad?.txId
            campaignId = ad?.campaignId
            callback.invoke(ad, null)
            // The served ad is removed from storage so a later load does not serve it again. With
            // no ad, every entry is saved back.
            cache.saveAds(ads.filter { it.txId != ad?.txId })
        }
        else {

            // A stale cache triggers a server request only on the first load. Later loads in this
            // branch never invoke the callback.
            if (firstLoad) {
                if (Adrop.isProduction && !AdropSdk.getInstance().inventory.isEnabled() && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                    callback.invoke(null, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                } else {
                    val invoker = ConditionalRunnable(this, callback)

                    // Any earlier timer is cancelled so only one DelayedInvokeTask is pending. It
                    // fires after timeout ms.
                    timer?.cancel()
                    timer = null
                    timer = java.util.Timer()
                    timer?.schedule(DelayedInvokeTask(this, invoker), timeout)

                    val sdk = AdropSdk.getInstance()
                    sdk.scope.launch(AdsLoader(sdk, this, callback))
                    sdk.inventory.refreshIfDue()
                }
            }
        }

        // This runs once per loader, after either branch, so the background update starts even
        // when the cache served the ad.
        if (firstLoad) {
            firstLoad = false
            val sdk = AdropSdk.getInstance()
            sdk.scope.launch(AdsUpdater(sdk, this))
            sdk.inventory.refreshIfDue()
        }
    }

    /**
     * 이미지 파일 목적경로 생성
     *
     * 로직 1. 외부 저장 경로/images 폴더 확인 및 생성
     * 로직 2. URL을 CRC32 인코딩하여 파일명 생성- 동일 URL은 항상 동일 파일명으로 매핑
     * 로직 3. "adrop_ad_{crc32값}.png" 형태로 파일 생성
     *
     * @param url 이미지 URL로부터 파일명을 생성
     */
    fun buildImageFile(url: String): File? {
        try {
            val fileNamePrefix = "adrop_ad_"
            val dir   = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if (!dir.exists()) dir.mkdirs()
            val crc32 = CRC32().apply {
                update(url.toByteArray())
            }
            // Any exception while resolving the directory or hashing returns null instead of a
            // file.
            return File(dir, "${fileNamePrefix}${crc32.value}.png")
        } catch (e: Exception) {
            return null
        }
    }
}
