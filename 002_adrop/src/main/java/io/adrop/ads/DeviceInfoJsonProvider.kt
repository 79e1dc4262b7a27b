/*
 * Builds a JSON object of device, app and SDK facts each time it is invoked and returns it as a
 * string. Each field reads the `.value` of one entry in LazyServiceRegistry, so how and when each
 * value is computed depends on that registry.
 */
package io.adrop.ads

import org.json.JSONObject

/**
 * DeviceInfoJsonProvider — 기기·SDK 정보를 JSON 문자열로 직렬화
 */
internal object DeviceInfoJsonProvider : () -> String {
    override fun invoke(): String =
        JSONObject().apply {
            put("platform", LazyServiceRegistry.platformName.value)
            put("appName", LazyServiceRegistry.packageName.value)
            put("appVersion", LazyServiceRegistry.versionName.value)
            put("appDebuggable", LazyServiceRegistry.appDebuggable.value)
            put("osVersion", LazyServiceRegistry.osVersion.value)
            put("apiLevel", LazyServiceRegistry.apiLevel.value)
            put("deviceModel", LazyServiceRegistry.deviceModel.value)
            // Casting to Number accepts any numeric type and always stores a JSON double, e.g. 360
            // becomes 360.0; the height below works the same way.
            put("deviceWidth", (LazyServiceRegistry.screenWidthDp.value as Number).toDouble())
            put("deviceHeight", (LazyServiceRegistry.screenHeightDp.value as Number).toDouble())
            put("manufacturer", LazyServiceRegistry.manufacturer.value)
            put("webViewUserAgent", LazyServiceRegistry.userAgent.value)
            put("networkOperator", LazyServiceRegistry.networkOperator.value)
            put("networkOperatorName", LazyServiceRegistry.networkOperatorName.value)
            // Locale.toString joins language and country with an underscore, e.g. ko_KR, so a
            // string goes into the JSON rather than the Locale object.
            put("locale", LazyServiceRegistry.defaultLocale.value.toString())
            put("timeZone", LazyServiceRegistry.timeZoneId.value)
            // toInt drops any fractional part, so the offset is always written as a JSON integer.
            put("timeZoneOffset", (LazyServiceRegistry.timeZoneOffset.value as Number).toInt())
            // With org.json, putting a null value removes the key, so a null fingerprint or ad id
            // leaves that field out of the output.
            put("certificateFingerprint", LazyServiceRegistry.signingCertFingerprint.value)
            put("adId", LazyServiceRegistry.advertisingId.value)
        }.toString()
}
