package io.adrop.ads.splash

import android.content.Context
import android.os.Environment
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.ImageLoader
import io.adrop.ads.model.AdropMetricCode
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import org.json.JSONArray

/**
 * 스플래시 광고 로딩 및 캐싱 관리를 전담하는 내부 구현 클래스.
 *
 * Adrop SDK 초기화 체크, 광고 타임아웃 처리, 네트워크 요청, 로컬 캐시, 이미지 로드 처리 등을 캡슐화합니다.
 *
 * @param context 캐시 이미지 파일 경로를 만들 때 사용할 [Context].
 * @param unitId  스플래시 광고 지면 식별자.
 * @param timeoutMillis 광고 로딩 대기 시간(밀리초).
 */
internal class AdropSplashAdImpl(
    private val context: Context,
    internal val unitId: String,
    private val timeoutMillis: Long
) {
    /** 광고 자원 해제 여부 플래그. */
    internal var destroyed = false

    /** 첫 번째 로드 요청인지 여부. */
    private var firstRequest = true

    /** 광고가 콜백으로 전달되었는지 여부. 타이머와 이미지 로드 중 먼저 가져간 쪽만 콜백을 호출합니다. */
    private val notified = AtomicBoolean(false)

    /** 광고 타임아웃을 감지하는 타이머. */
    private var timeoutTimer: Timer? = null

    /** 현재 스플래시 광고 지면의 캐시 매니저. */
    private val cache = AdropSplashAdCache(context, unitId)

    /**
     * Holds the ids of the most recently chosen ad. Null when none was chosen.
     */
    internal var txId: String? = null
    internal var campaignId: String? = null

    /**
     * 운영 환경이고 설정이 비활성이며 [unitId]가 공용 테스트 ID가 아닌지 판별합니다.
     *
     * 조건을 만족하면 캐시를 비웁니다.
     * @return 조건을 모두 만족하면 true, 아니면 false.
     */
    private val isAdInactive: Boolean
        get() {
            if (Adrop.isProduction() &&
                !AdropInternal.instance.config.isActive &&
                !unitId.contains("PUBLIC_TEST_UNIT_ID")) {

                cache.clear()
                return true
            }
            return false
        }

    /**
     * [unitId]가 비어 있는지 판별합니다. 비어 있으면 캐시를 비웁니다.
     * @return 빈 문자열이면 true, 아니면 false.
     */
    private val isUnitIdEmpty: Boolean
        get() {
            if (unitId == "") {
                cache.clear()
                return true
            }
            return false
        }

    /**
     * 광고 매칭 요청 로직을 수행합니다.
     *
     * 1. 캐시가 만료되지 않았거나 대기 시간이 0 이하이면 로컬 캐시 광고를 전달하고, 전달한 광고를 캐시에서 뺍니다.
     * 2. 캐시가 만료되었고 대기 시간이 있으면 첫 요청일 때만 서버에 광고를 요청하고, 이미지 로드 후 콜백을 호출합니다.
     * 3. 첫 요청이면 AD_TRY 지표를 기록하고 캐싱용 광고를 요청합니다.
     *
     * @param callback 최종 광고 데이터 또는 null을 전달하는 콜백.
     */
    internal fun load(callback: ((SplashAd?) -> Unit)?) {
        // Returns before firstRequest changes, so a later load can still make the first request.
        if (!AdropInternal.instance.enabled || isUnitIdEmpty) {
            callback?.invoke(null)
            return
        }

        val preferences = cache.context.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        // Defaults to 0 when nothing was saved for this unit, so the cache counts as expired
        // unless the timeout is zero or less.
        val loadedAt = preferences.getLong("adrop_splash_ads_updated_at_" + cache.unitId, 0L)
        val validUntil = loadedAt + cache.ttl
        // Cache is fresh until loadedAt + ttl. For example, with loadedAt 1000 and ttl 500, it
        // stays valid until 1500, so a load at 2000 goes to the network. A timeout of zero or less
        // always uses the cache instead.
        if (validUntil < System.currentTimeMillis() && timeoutMillis > 0) {
            if (firstRequest) {
                tryAd()
                // Reading isAdInactive clears this unit's cache when it returns true.
                if (isAdInactive) {
                    callback?.invoke(null)
                } else {
                    requestAdAndNotify(callback)
                }
            }
        } else {
            val json = preferences.getString("adrop_splash_ads_" + cache.unitId, null)
            val remains = if (json == null) listOf() else {
                val array = JSONArray(json)
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    SplashAd(
                        item.getString("txId"),
                        item.getString("creative"),
                        item.getLong("startTime"),
                        item.getLong("endTime"),
                        item.getInt("closeTime"),
                        item.optString("campaignId", "")
                    )
                }
            }
            val ad = cache.findValidAd(remains)
            // Set before the callback so a pending timeout never delivers null after an ad.
            notified.set(true)
            txId = ad?.txId
            campaignId = ad?.campaignId
            callback?.invoke(ad)

            // 전달한 광고를 제외한 나머지만 캐시에 남긴다
            val undelivered = remains.filter { it.txId != ad?.txId }
            cache.save(undelivered)
        }

        // Only the first load sends the trailing AD_TRY and refreshes the cache. Later loads stop
        // here.
        if (!firstRequest) {
            return
        }
        firstRequest = false

        tryAd()
        if (!isAdInactive) {
            requestAdForCaching()
        }
    }

    /**
     * 광고 노출(AD_IMPR) 지표를 전송합니다.
     *
     * @param txId 노출된 광고의 트랜잭션 ID.
     */
    internal fun impression(txId: String) {
        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.execute {
            internal.api.reportMetric(AdropMetricCode.AD_IMPR, txId, unitId)
        }
    }

    /** 광고 요청 시도(AD_TRY) 지표를 전송합니다. */
    private fun tryAd() {
        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.execute {
            internal.api.reportMetric(AdropMetricCode.AD_TRY, "AD_TRY", unitId)
        }
    }

    /**
     * 서버에 광고를 요청하고 이미지를 받은 뒤 콜백으로 전달합니다.
     * 대기 시간 안에 전달되지 않으면 null을 전달합니다.
     */
    private fun requestAdAndNotify(callback: ((SplashAd?) -> Unit)?) {
        startAdRequestTimeoutTimer {
            if (notified.compareAndSet(false, true)) {
                callback?.invoke(null)
            }
        }

        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.execute {
            val response = internal.api.requestAds(unitId)
            // A response that arrives after destroy is dropped without calling back.
            if (destroyed) {
                return@execute
            }

            val apolloResponse = response.response
            val data = apolloResponse?.data as RequestAdsQuery.Data?
            val requestAds = data?.requestAds
            val remains = if (apolloResponse == null || data == null || requestAds == null) listOf() else {
                val list: MutableList<SplashAd> = ArrayList()
                for (item in requestAds) {
                    // A null entry becomes a default SplashAd, leaving the choice to findValidAd.
                    val ad = if (item == null) SplashAd() else SplashAd.fromRequestAd(item)
                    list.add(ad)
                }
                list
            }
            val ad = cache.findValidAd(remains)
            txId = ad?.txId
            campaignId = ad?.campaignId

            // The creative falls back to an empty string when no ad was chosen. The callback still
            // waits for this download step.
            ImageLoader.downloadImage(internal.application, ad?.creative ?: "") {
                // An ad that arrives after the timeout delivered null is dropped.
                if (!destroyed && notified.compareAndSet(false, true)) {
                    callback?.invoke(ad)

                    // Cancels the timeout once the ad is delivered, so it cannot fire later.
                    timeoutTimer?.cancel()
                    timeoutTimer = null
                }
            }
        }
        internal.config.fetchConfig()
    }

    /** 다음 로드에서 사용할 광고를 서버에 요청해 캐시에 저장합니다. */
    private fun requestAdForCaching() {
        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.execute {
            val response = internal.api.requestAds(unitId)
            // An error leaves the existing cache as it is. A response without data saves an empty
            // list.
            if (response.errorCode != null) {
                return@execute
            }

            val apolloResponse = response.response
            val data = apolloResponse?.data as RequestAdsQuery.Data?
            val requestAds = data?.requestAds
            val remains = if (apolloResponse == null || data == null || requestAds == null) listOf() else {
                val list: MutableList<SplashAd> = ArrayList()
                for (item in requestAds) {
                    val ad = if (item == null) SplashAd() else SplashAd.fromRequestAd(item)
                    list.add(ad)
                }
                list
            }
            cache.save(remains)
        }
        internal.config.fetchConfig()
    }

    /** 기존 타이머를 취소하고 [timeoutMillis] 뒤에 [onTimeout]을 호출하는 타이머를 시작합니다. */
    private fun startAdRequestTimeoutTimer(onTimeout: () -> Unit) {
        // Only one timeout timer exists at a time, because the previous one is cancelled first.
        timeoutTimer?.cancel()
        timeoutTimer = null
        val timer = Timer()
        timeoutTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                onTimeout()
            }
        }, timeoutMillis)
    }

    /**
     * 주어진 이미지 URL을 기반으로 로컬 스토리지의 캐시 파일 객체를 찾습니다.
     *
     * @param url 원본 광고 이미지 주소.
     * @return 로컬에 설정된 파일 객체(실패 시 null).
     */
    internal fun getCachedImageFile(url: String): File? {
        // Any exception here, such as a failed directory lookup, yields null.
        try {
            val parent = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
            if (!parent.exists()) { parent.mkdirs() }

            // The same URL always maps to the same file name, built from the CRC32 of its UTF-8
            // bytes.
            val crc = CRC32()
            crc.update(url.toByteArray(Charsets.UTF_8))
            return File(parent, "adrop_ad_" + crc.value + ".png")
        } catch (e: Exception) {
            return null
        }
    }
}
