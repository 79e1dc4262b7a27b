/*
 * Turns an AdRequest GraphQL input object into JSON for Apollo. Reading one back is refused. uid
 * is always written. Every other field is written only when it is Optional.Present, so an Absent
 * field leaves its key out of the request, while Present(null) writes an explicit JSON null. The
 * nested size and loc objects are handed to their own input adapters. Keys come out in the same
 * order as the blocks below.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.type.AdRequest

object AdRequest_InputAdapter : Adapter<AdRequest> {
  /**
   * Input types are only ever sent to the server, so parsing one from a response is treated as a
   * programming error rather than returning a partial object.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdRequest {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AdRequest,
  ) {
    // uid is a required field with no Optional wrapper, so it is written unconditionally and must
    // not be null.
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)

    // The Present check is what separates "not provided" from "provided as null": Optional.Absent
    // skips both the name and the value, so the key never appears in the JSON.
    if (value.unit is Optional.Present) {
      writer.name("unit")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.unit)
    }

    if (value.pf is Optional.Present) {
      writer.name("pf")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.pf)
    }

    if (value.lcl is Optional.Present) {
      writer.name("lcl")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.lcl)
    }

    if (value.tz is Optional.Present) {
      writer.name("tz")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.tz)
    }

    if (value.model is Optional.Present) {
      writer.name("model")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.model)
    }

    if (value.osv is Optional.Present) {
      writer.name("osv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.osv)
    }

    if (value.sdkv is Optional.Present) {
      writer.name("sdkv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.sdkv)
    }

    if (value.appv is Optional.Present) {
      writer.name("appv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.appv)
    }

    if (value.size is Optional.Present) {
      writer.name("size")
      // obj() makes the AdSize adapter write a nested JSON object, nullable() lets a Present(null)
      // come out as JSON null, and present() unwraps the Optional before delegating.
      AdSize_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.size)
    }

    if (value.loc is Optional.Present) {
      writer.name("loc")
      Location_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, value.loc)
    }

    if (value.portrait is Optional.Present) {
      writer.name("portrait")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.portrait)
    }

    if (value.reqAt is Optional.Present) {
      writer.name("reqAt")
      // reqAt goes through NullableAnyAdapter, so its value is written as a generic JSON value
      // instead of through a typed scalar adapter.
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.reqAt)
    }

    if (value.channel is Optional.Present) {
      writer.name("channel")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.channel)
    }

    if (value.adId is Optional.Present) {
      writer.name("adId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.adId)
    }

    if (value.contextId is Optional.Present) {
      writer.name("contextId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.contextId)
    }

    if (value.from is Optional.Present) {
      writer.name("from")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.from)
    }

    if (value.theme is Optional.Present) {
      writer.name("theme")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.theme)
    }
  }
}
