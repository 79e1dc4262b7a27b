package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

/**
 * Input of getRemoteConfig, in the field order of RemoteConfigInput_InputAdapter.
 */
data class RemoteConfigInput(
  val uid: String,
  val sdkv: String,
  val tagHash: String,
  val metaInfo: Optional<String?> = Optional.Absent,
  val production: Optional<Boolean?> = Optional.Absent,
  val bsdkv: Optional<String?> = Optional.Absent,
  val externalUid: Optional<String?> = Optional.Absent,
  val consent: Optional<Int?> = Optional.Absent,
  val consentedAt: Optional<Any?> = Optional.Absent,
)
