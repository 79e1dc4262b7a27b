/*
 * Writes AdSize and Location as input fields, giving only names and values and never the braces
 * around them. Reading either type throws, since both only travel out. Location has no fields, so
 * it always writes nothing.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.type.AdSize
import io.adrop.adrop_ads.graphql.type.Location

object AdSize_InputAdapter : Adapter<AdSize> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdSize {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AdSize) {
    // Each size is written only when Present, through NullableDoubleAdapter: w = Present(360.0)
    // with h Absent writes just "w": 360.0, and Present(null) writes "w": null.
    if (`value`.w is Optional.Present) {
      writer.name("w")
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, `value`.w)
    }
    if (`value`.h is Optional.Present) {
      writer.name("h")
      NullableDoubleAdapter.present().toJson(writer, customScalarAdapters, `value`.h)
    }
  }
}

object Location_InputAdapter : Adapter<Location> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Location {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: Location) {
  }
}
