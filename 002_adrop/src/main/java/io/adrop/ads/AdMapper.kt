/*
 * Converts a GraphQL ad response into the AdropAdData model, splitting the nested creative size
 * and profile into separate nullable fields. The extra list becomes a map: null items are dropped,
 * a missing id or text becomes an empty string, and with duplicate ids toMap keeps the last.
 * Campaign times go through parseLong, which yields null for values it cannot read.
 */
package io.adrop.ads

import com.apollographql.apollo3.api.json.JsonNumber
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.ads.model.AdropAdData

/**
 * 광고 응답을 AdropAdData로 변환
 */
internal fun RequestAdsQuery.RequestAd.toAdropAdData() = AdropAdData(
    id              = id,
    asset           = asset,
    creative        = creative,
    cpId            = cpId,
    creativeWidth   = creativeSize?.w,
    creativeHeight  = creativeSize?.h,
    destinationURL  = destinationURL,
    format          = format,
    advertiser      = advertiser,
    body            = body,
    headline        = headline,
    callToAction    = callToAction,
    icon            = icon,
    cover           = cover,
    browserTarget   = browserTarget,
    advertiserURL   = advertiserURL,
    extra           = extra?.mapNotNull { item ->
        item?.let { (it.id ?: "") to (it.text ?: "") }
    }?.toMap(),
    profileDisplayName = profile?.displayName,
    profileDisplayLogo = profile?.displayLogo,
    profileLink     = profile?.link,
    type            = type,
    campaignStartTime = parseLong(campaignStartTime),
    campaignEndTime   = parseLong(campaignEndTime)
)

/**
 * Number, JsonNumber, 문자열 값을 Long으로 변환. 변환할 수 없으면 null
 */
internal fun parseLong(value: Any?): Long? = when (value) {
    // JsonNumber text is tried as a Long, then as a Double truncated toward zero, so "1.9E3" gives
    // 1900; plain strings only parse as Long.
    null -> null
    is Number -> value.toLong()
    is JsonNumber -> value.value.toLongOrNull() ?: value.value.toDoubleOrNull()?.toLong()
    else -> value.toString().toLongOrNull()
}
