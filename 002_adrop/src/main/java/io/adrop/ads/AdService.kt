/*
 * Builds GraphQL inputs from the SDK inventory and device values, runs them through
 * RemoteApiClient, and returns the results. The two ad-request methods share a per-unit backoff.
 * Before a production call they read inventory.retryUntil under a lock on the inventory.
 * Afterwards applyBackoff either clears the entry when an ad was filled or passes the server's
 * retryAfter hint to scheduleRetry. Event methods reduce each mutation result to a Boolean that is
 * true only when the server answers "ok".
 */
package io.adrop.ads

import android.content.res.Configuration
import com.apollographql.apollo3.api.Optional
import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery
import io.adrop.adrop_ads.graphql.InvokeMutation
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.adrop_ads.graphql.SendEventMutation
import io.adrop.adrop_ads.graphql.type.AdRequest
import io.adrop.adrop_ads.graphql.type.AdSize
import io.adrop.adrop_ads.graphql.type.InvokeInput
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput
import io.adrop.adrop_ads.graphql.type.UserEventInput
import io.adrop.ads.model.AdropErrorCode

/** 광고 API 호출 작업 */
internal class AdService {
    private val logger = TagLogger(AdService::class.java)
    private val apiClient = RemoteApiClient()

    /**
     * 원격 설정 조회.
     */
    suspend fun fetchRemoteConfig(): AdropResponse<GetRemoteConfigQuery.Data> {
        val adrop = AdropSdk.getInstance().inventory
        // Optional fields that are null are sent as absent, and externalUid is also dropped when
        // empty. displayTag is sent only as its SHA-256 hex digest.
        val input =
            RemoteConfigInput(
                adrop.uid,
                adrop.sdkVersion.value,
                HashUtils.sha256Hex(adrop.displayTag),
                Optional.present(LazyServiceRegistry.deviceInfoJson.value as String),
                Optional.present(Adrop.isProduction),
                Optional.presentIfNotNull(LazyServiceRegistry.backfillSdkVersion),
                Optional.presentIfNotNull(adrop.externalUid.takeIf { it.isNotEmpty() }),
                Optional.presentIfNotNull(adrop.marketingConsent),
                Optional.presentIfNotNull(adrop.marketingConsentedAt),
            )
        val query = GetRemoteConfigQuery(input)
        return apiClient.execute(apiClient.clientFor(Endpoint.EC2_REMOTE).query(query))
    }

    /**
     * 다중 배너 광고 요청.
     * 개별 unit 레벨 backoff 는 여기서 적용하고, 결과에 따라 backoff 를 갱신한다.
     */
    suspend fun requestAds(
        unitId: String,
        contextId: String,
    ): AdropResponse<RequestAdsQuery.Data> {
        val adrop = AdropSdk.getInstance().inventory
        // Backoff applies only in production and only to unit ids without PUBLIC_TEST_UNIT_ID;
        // otherwise every call reaches the server and no backoff entry is read or written.
        val useBackoff = Adrop.isProduction && !unitId.contains("PUBLIC_TEST_UNIT_ID")
        // Entries are keyed per unit and context, so unit "U1" with context "home" is tracked as
        // "U1:home", separately from "U1:feed".
        val backoffKey = "$unitId:$contextId"
        // unit 레벨 backoff: exempt(비운영 빌드 또는 테스트 unit id)는 bypass.
        if (!useBackoff) {
            logger.info("unit backoff: exempt($unitId) production=${Adrop.isProduction}")
        } else {
            var shouldSkip = false
            // This uses the same monitor that applyBackoff takes when removing entries. Only the
            // map read happens under the lock; the network call does not.
            synchronized(adrop) {
                val until = adrop.retryUntil[backoffKey]
                if (until != null) {
                    // tillNow is the time left in milliseconds. A deadline 30,000 ms ahead gives
                    // 30000, so the call is skipped. A past deadline gives zero or less, and one
                    // more than 24 h ahead (e.g. 90,000,000 ms) fails the upper bound; in both
                    // cases the request goes to the server.
                    val tillNow = until - System.currentTimeMillis()
                    // 최대 24시간
                    if (tillNow > 0 && tillNow <= 86_400_000L) {
                        shouldSkip = true
                    }
                }
            }
            if (shouldSkip) {
                logger.info("unit backoff: skip requestAds($backoffKey)")
                // Returns without building or sending a request and without touching backoff
                // state, so the stored deadline remains until it passes.
                return AdropResponse(null as AdropErrorCode?)
            }
        }
        val request = buildAdRequest(unitId = unitId, contextId = contextId)
        val query = RequestAdsQuery(request)
        val response = apiClient.execute(apiClient.clientFor(Endpoint.EC2_REQUEST).query(query))
        if (useBackoff) {
            val data = response.response?.data
            val results = data?.requestAds ?: emptyList()
            // A slot counts only if its id is non-null and non-empty, and null data or a null list
            // gives 0. For example, ids ["a", null, ""] count as 1.
            val successCount = results.count { it?.id.isNullOrEmpty().not() }
            applyBackoff(
                adrop = adrop,
                key = backoffKey,
                successCount = successCount,
                extensions = response.response?.extensions,
            )
        }
        return response
    }

    /**
     * 단일 배너 광고 요청.
     */
    suspend fun requestAd(
        unitId: String,
        contextId: String,
    ): AdropResponse<RequestAdQuery.Data> {
        val adrop = AdropSdk.getInstance().inventory
        // Applies the same exemption, key format and 24 h deadline window as requestAds.
        val useBackoff = Adrop.isProduction && !unitId.contains("PUBLIC_TEST_UNIT_ID")
        val backoffKey = "$unitId:$contextId"
        if (!useBackoff) {
            logger.info("unit backoff: exempt($unitId) production=${Adrop.isProduction}")
        } else {
            var shouldSkip = false
            synchronized(adrop) {
                val until = adrop.retryUntil[backoffKey]
                if (until != null) {
                    val tillNow = until - System.currentTimeMillis()
                    // 최대 24시간
                    if (tillNow > 0 && tillNow <= 86_400_000L) {
                        shouldSkip = true
                    }
                }
            }
            if (shouldSkip) {
                logger.info("unit backoff: skip requestAd($backoffKey)")
                return AdropResponse(null as AdropErrorCode?)
            }
        }
        val request = buildAdRequest(unitId = unitId, contextId = contextId)
        val query =
            RequestAdQuery(
                request,
            )
        val response = apiClient.execute(apiClient.clientFor(Endpoint.EC2_REQUEST).query(query))
        if (useBackoff) {
            val payload = response.response?.data
            // A single ad counts as 1 when its id is non-empty, otherwise 0. A failed response
            // with no payload therefore also leads to scheduleRetry.
            val successCount = if (payload?.requestAd?.id.isNullOrEmpty()) 0 else 1
            applyBackoff(
                adrop = adrop,
                key = backoffKey,
                successCount = successCount,
                extensions = response.response?.extensions,
            )
        }
        return response
    }

    companion object {
        /**
         * Runs only after a production, non-test request. With any success it removes the key
         * under the inventory lock and saves only if an entry was actually removed. With zero
         * successes it passes the raw retryAfter extension, which may be null or of any type, to
         * scheduleRetry.
         */
        private fun applyBackoff(
            adrop: AdropAds,
            key: String,
            successCount: Int,
            extensions: Map<String, Any?>?,
        ) {
            if (successCount > 0) {
                synchronized(adrop) {
                    if (adrop.retryUntil.remove(key) != null) {
                        adrop.saveRetryUntil()
                    }
                }
            } else {
                adrop.scheduleRetry(key, extensions?.get("retryAfter"))
            }
        }

        /**
         * 공통 AdRequest 빌더 (requestAds / requestAd).
         */
        private fun buildAdRequest(
            unitId: String,
            contextId: String,
        ): AdRequest {
            val sdk = AdropSdk.getInstance()
            // A null resources or configuration yields null, which is not landscape, so isVertical
            // is true; only ORIENTATION_LANDSCAPE gives false.
            val orientation = sdk.getContext().resources?.configuration?.orientation
            val isVertical = orientation != Configuration.ORIENTATION_LANDSCAPE
            val inventory = sdk.inventory
            // Arguments are positional, so their order must match the AdRequest constructor. The
            // three Optional.Absent slots send nothing for those fields, and the timestamp is
            // taken when the request is built.
            return AdRequest(
                inventory.uid,
                Optional.present(unitId),
                Optional.present(LazyServiceRegistry.platformName.value as String),
                Optional.present(LazyServiceRegistry.defaultLocale.value.toString()),
                Optional.present(LazyServiceRegistry.timeZoneId.value as String),
                Optional.present(LazyServiceRegistry.deviceModel.value as String),
                Optional.present(LazyServiceRegistry.osVersion.value as String),
                Optional.present(inventory.sdkVersion.value),
                Optional.present(LazyServiceRegistry.versionName.value as String),
                Optional.present(
                    AdSize(
                        Optional.present((LazyServiceRegistry.screenWidthDp.value as Number).toDouble()),
                        Optional.present((LazyServiceRegistry.screenHeightDp.value as Number).toDouble()),
                    ),
                ),
                Optional.Absent,
                Optional.present(isVertical),
                Optional.present(System.currentTimeMillis()),
                Optional.Absent,
                Optional.present(LazyServiceRegistry.advertisingId.value as String),
                Optional.present(contextId),
                Optional.Absent,
                Optional.present(inventory.getThemeMode()),
            )
        }
    }

    // --- 이벤트 전송 ---

    suspend fun trackAdEvent(
        eventType: AdEventType,
        adId: String?,
        unitId: String?,
    ): Boolean {
        // Reports success without sending anything when adId contains "ignore".
        if (adId != null && adId.contains("ignore")) return true
        // Joins the non-null, non-blank ids with "@". For example, adId "A1" with unitId "U9"
        // gives "A1@U9", a null adId gives "U9", and both missing give an empty string.
        val detail =
            listOfNotNull(adId, unitId)
                .filter { it.isNotBlank() }
                .joinToString("@")
        return invokeEvent(eventName = eventType.name, details = detail, logOnly = null, uidOverride = null)
    }

    suspend fun invokeEvent(
        eventName: String,
        details: String,
        logOnly: Boolean?,
        uidOverride: String?,
    ): Boolean {
        // A non-null uidOverride replaces the inventory uid, and logOnly is sent only when
        // non-null.
        val clientUid = uidOverride ?: AdropSdk.getInstance().inventory.uid
        val mutation =
            InvokeMutation(
                Optional.present(
                    InvokeInput(
                        clientUid,
                        eventName,
                        Optional.present(details),
                        System.currentTimeMillis(),
                        Optional.presentIfNotNull(logOnly),
                    ),
                ),
            )
        val response = apiClient.execute(apiClient.clientFor(Endpoint.EC2_EVENTS).mutation(mutation))
        // The usage-limit error code returns false before the data is inspected. Any other outcome
        // is true only when invoke.message equals "ok" exactly.
        if (response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return false
        }
        val data = response.response?.data
        return data?.invoke?.message == "ok"
    }

    suspend fun sendUserEvent(
        eventName: String,
        details: String,
        params: Map<String, Any?>?,
    ): Boolean {
        // The uid always comes from the inventory here, params are omitted when null, and the
        // Boolean follows the same rule as invokeEvent.
        val clientUid = AdropSdk.getInstance().inventory.uid
        val mutation =
            SendEventMutation(
                UserEventInput(
                    clientUid,
                    eventName,
                    Optional.present(details),
                    Optional.presentIfNotNull(params),
                ),
            )
        val response = apiClient.execute(apiClient.clientFor(Endpoint.EC2_EVENTS).mutation(mutation))
        if (response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return false
        }
        val data = response.response?.data
        return data?.sendEvent?.message == "ok"
    }
}
