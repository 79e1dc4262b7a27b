/*
 * Serializes an InvokeInput to JSON for a GraphQL operation and refuses to deserialize it. uid,
 * key and time are written every time, while value and reset appear only when set to
 * Optional.Present.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

import io.adrop.adrop_ads.graphql.type.InvokeInput

object InvokeInput_InputAdapter : Adapter<InvokeInput> {
  /**
   * Reading is rejected because this input type is only ever sent, never received.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeInput
      {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: InvokeInput,
  ) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, `value`.uid)
    writer.name("key")
    StringAdapter.toJson(writer, customScalarAdapters, `value`.key)
    if (`value`.value is Optional.Present) {
      writer.name("value")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          `value`.value)
    }
    // time is required but untyped, so AnyAdapter writes whatever object it holds; key order in
    // the output follows this code, placing time between value and reset.
    writer.name("time")
    AnyAdapter.toJson(writer, customScalarAdapters, `value`.time)
    if (`value`.reset is Optional.Present) {
      writer.name("reset")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          `value`.reset)
    }
  }
}
