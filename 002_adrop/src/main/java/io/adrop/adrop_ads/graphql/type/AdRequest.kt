package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

/**
 * Input of requestAd and requestAds, in the field order of AdRequest_InputAdapter.
 */
data class AdRequest(
  val uid: String,
  val unit: Optional<String?> = Optional.Absent,
  val pf: Optional<String?> = Optional.Absent,
  val lcl: Optional<String?> = Optional.Absent,
  val tz: Optional<String?> = Optional.Absent,
  val model: Optional<String?> = Optional.Absent,
  val osv: Optional<String?> = Optional.Absent,
  val sdkv: Optional<String?> = Optional.Absent,
  val appv: Optional<String?> = Optional.Absent,
  val size: Optional<AdSize?> = Optional.Absent,
  val loc: Optional<Location?> = Optional.Absent,
  val portrait: Optional<Boolean?> = Optional.Absent,
  val reqAt: Optional<Any?> = Optional.Absent,
  val channel: Optional<String?> = Optional.Absent,
  val adId: Optional<String?> = Optional.Absent,
  val contextId: Optional<String?> = Optional.Absent,
  val from: Optional<String?> = Optional.Absent,
  val theme: Optional<String?> = Optional.Absent,
)

/**
 * The screen size of an ad request, in dp, named like the response's Size (w, h).
 */
data class AdSize(
  val w: Optional<Double?> = Optional.Absent,
  val h: Optional<Double?> = Optional.Absent,
)

/**
 * The location slot of an ad request. The SDK never sends one, so it carries no fields.
 */
class Location
