package io.adrop.ads

import org.json.JSONObject

/**
 * DynamicParamsProvider — 기기·SDK 정보를 JSON 문자열로 직렬화
 */
internal object DeviceInfoJsonProvider : () -> String {
    /**
     * Builds a new object on each call, reading every value again.
     */
    override fun invoke(): String =
        JSONObject().apply {
            put("platform", LazyServiceRegistry.platform.value)
            put("appName", LazyServiceRegistry.appName.value)
            put("appVersion", LazyServiceRegistry.appVersion.value)
            put("appDebuggable", LazyServiceRegistry.appDebuggable.value)
            put("osVersion", LazyServiceRegistry.osVersion.value)
            put("apiLevel", LazyServiceRegistry.apiLevel.value)
            put("deviceModel", LazyServiceRegistry.deviceModel.value)
            // Width and height go in as Double, timeZoneOffset truncated to Int, locale via
            // toString.
            put("deviceWidth", LazyServiceRegistry.deviceWidth.value.toDouble())
            put("deviceHeight", LazyServiceRegistry.deviceHeight.value.toDouble())
            put("manufacturer", LazyServiceRegistry.manufacturer.value)
            put("webViewUserAgent", LazyServiceRegistry.webViewUserAgent.value)
            put("networkOperator", LazyServiceRegistry.networkOperator.value)
            put("networkOperatorName", LazyServiceRegistry.networkOperatorName.value)
            put("locale", LazyServiceRegistry.locale.value.toString())
            put("timeZone", LazyServiceRegistry.timeZone.value)
            put("timeZoneOffset", LazyServiceRegistry.timeZoneOffset.value.toInt())
            put("certificateFingerprint", LazyServiceRegistry.certificateFingerprint.value)
            put("adId", LazyServiceRegistry.adId.value)
        }.toString()
}
