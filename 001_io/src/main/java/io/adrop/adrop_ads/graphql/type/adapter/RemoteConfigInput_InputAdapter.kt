/*
 * Turns a RemoteConfigInput GraphQL input object into JSON for Apollo and rejects parsing it back.
 * Three required strings are always written. The two trailing optional fields are emitted only
 * when Optional.Present, so an Absent value drops the key while Present(null) sends null.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput

object RemoteConfigInput_InputAdapter : Adapter<RemoteConfigInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RemoteConfigInput {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RemoteConfigInput,
  ) {
    // uid, sdkv and tagHash are non-optional, so each is written unconditionally, in this order.
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)

    writer.name("sdkv")
    StringAdapter.toJson(writer, customScalarAdapters, value.sdkv)

    writer.name("tagHash")
    StringAdapter.toJson(writer, customScalarAdapters, value.tagHash)

    // Only Present optionals are emitted; an omitted metaInfo or production never appears as a
    // key.
    if (value.metaInfo is Optional.Present) {
      writer.name("metaInfo")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.metaInfo)
    }

    if (value.production is Optional.Present) {
      writer.name("production")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.production)
    }
  }
}
