package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.Optional

/**
 * Input of the invoke mutation, in the field order of InvokeInput_InputAdapter.
 */
data class InvokeInput(
  val uid: String,
  val key: String,
  val `value`: Optional<String?> = Optional.Absent,
  val time: Any,
  val reset: Optional<Boolean?> = Optional.Absent,
)

/**
 * Input of the sendEvent mutation, in the field order of UserEventInput_InputAdapter.
 */
data class UserEventInput(
  val uid: String,
  val eventName: String,
  val platform: Optional<String?> = Optional.Absent,
  val `data`: Optional<Any?> = Optional.Absent,
)
