/*
 * Holds one ad's fields as an immutable value. Only id, asset and creative must be passed, and
 * even these may be null; every other field defaults to null.
 */
package io.adrop.ads.model

/**
 * As a data class, equals, hashCode, copy and toString cover every constructor property, so two
 * instances are equal only if extra maps match and providerNativeAd objects compare equal by their
 * own equals.
 */
data class AdropAdData(
    val id: String?,
    val asset: String?,
    val creative: String?,
    val cpId: String? = null,
    val creativeWidth: Double? = null,
    val creativeHeight: Double? = null,
    val destinationURL: String? = null,
    val action: Int? = null,
    val format: Int? = null,
    val advertiser: String? = null,
    val body: String? = null,
    val headline: String? = null,
    val callToAction: String? = null,
    val icon: String? = null,
    val cover: String? = null,
    val browserTarget: Int? = null,
    val advertiserURL: String? = null,
    val accountTag: String? = null,
    val creativeTag: String? = null,
    val extra: Map<String, String>? = null,
    val profileDisplayName: String? = null,
    val profileDisplayLogo: String? = null,
    val profileLink: String? = null,
    val type: String? = null,
    val campaignStartTime: Long? = null,
    val campaignEndTime: Long? = null,
    val providerType: String? = null,
    val providerNativeAd: Any? = null,
    val priceMicros: Long? = null,
    val starRating: Double? = null,
    val price: String? = null,
    val store: String? = null,
)
