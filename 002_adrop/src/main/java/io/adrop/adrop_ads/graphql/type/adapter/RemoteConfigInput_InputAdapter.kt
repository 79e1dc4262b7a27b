/*
 * Turns a RemoteConfigInput into JSON for a GraphQL request; parsing it back throws. The three
 * required strings uid, sdkv and tagHash come first and are never skipped. Each of the six
 * optional fields after them is written only if it is Optional.Present, and a Present null becomes
 * an explicit JSON null.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

import io.adrop.adrop_ads.graphql.type.RemoteConfigInput

object RemoteConfigInput_InputAdapter : Adapter<RemoteConfigInput> {
  /**
   * Input types appear only in request variables, so a read attempt signals misuse and throws
   * IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RemoteConfigInput {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RemoteConfigInput,
  ) {
    // Required fields use the non-null StringAdapter, so each of these three properties is
    // expected to hold a non-null String.
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, `value`.uid)
    writer.name("sdkv")
    StringAdapter.toJson(writer, customScalarAdapters, `value`.sdkv)
    writer.name("tagHash")
    StringAdapter.toJson(writer, customScalarAdapters, `value`.tagHash)
    if (`value`.metaInfo is Optional.Present) {
      writer.name("metaInfo")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          `value`.metaInfo)
    }
    if (`value`.production is Optional.Present) {
      writer.name("production")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          `value`.production)
    }
    if (`value`.bsdkv is Optional.Present) {
      writer.name("bsdkv")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          `value`.bsdkv)
    }
    if (`value`.externalUid is Optional.Present) {
      writer.name("externalUid")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          `value`.externalUid)
    }
    // consent is the only integer field here and is written with NullableIntAdapter, e.g.
    // Present(1) gives "consent": 1.
    if (`value`.consent is Optional.Present) {
      writer.name("consent")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters,
          `value`.consent)
    }
    // consentedAt has no fixed Kotlin type, so NullableAnyAdapter writes it as generic JSON.
    if (`value`.consentedAt is Optional.Present) {
      writer.name("consentedAt")
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters,
          `value`.consentedAt)
    }
  }
}
