/*
 * Writes the variables of each GraphQL operation when Apollo calls its serializeVariables. Every
 * object names "input" and hands the value to that type's input adapter, wrapped by obj() so the
 * fields land inside a JSON object. The shared base throws on reading, since variables are only
 * written and never parsed from a reply. The four adapters before the invoke one write input every
 * time, because their operations hold it as a plain, non-Optional value.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery
import io.adrop.adrop_ads.graphql.InvokeMutation
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.adrop_ads.graphql.SendEventMutation
import io.adrop.adrop_ads.graphql.type.adapter.AdRequest_InputAdapter
import io.adrop.adrop_ads.graphql.type.adapter.InvokeInput_InputAdapter
import io.adrop.adrop_ads.graphql.type.adapter.RemoteConfigInput_InputAdapter
import io.adrop.adrop_ads.graphql.type.adapter.UserEventInput_InputAdapter

/**
 * Writes each operation's variables: the one variable, "input", through its input adapter.
 */
abstract class VariablesAdapter<T> : Adapter<T> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): T {
    throw IllegalStateException("Input type used in output position")
  }
}

object GetRemoteConfigQuery_VariablesAdapter : VariablesAdapter<GetRemoteConfigQuery>() {
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: GetRemoteConfigQuery) {
    // The name must be written before its value, or the JSON object would be malformed.
    writer.name("input")
    RemoteConfigInput_InputAdapter.obj().toJson(writer, customScalarAdapters, `value`.input)
  }
}

object RequestAdQuery_VariablesAdapter : VariablesAdapter<RequestAdQuery>() {
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: RequestAdQuery) {
    writer.name("input")
    AdRequest_InputAdapter.obj().toJson(writer, customScalarAdapters, `value`.input)
  }
}

/**
 * requestAds reuses AdRequest and its adapter, so a change to AdRequest's fields affects both ad
 * queries.
 */
object RequestAdsQuery_VariablesAdapter : VariablesAdapter<RequestAdsQuery>() {
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: RequestAdsQuery) {
    writer.name("input")
    AdRequest_InputAdapter.obj().toJson(writer, customScalarAdapters, `value`.input)
  }
}

object SendEventMutation_VariablesAdapter : VariablesAdapter<SendEventMutation>() {
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: SendEventMutation) {
    writer.name("input")
    UserEventInput_InputAdapter.obj().toJson(writer, customScalarAdapters, `value`.input)
  }
}

object InvokeMutation_VariablesAdapter : VariablesAdapter<InvokeMutation>() {
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: InvokeMutation) {
    // The variable is nullable: an absent input is left out.
    if (`value`.input is Optional.Present) {
      writer.name("input")
      // The chain acts from the outside in: present() unwraps the Optional, nullable() writes JSON
      // null for a null input, and obj() writes a non-null one as an object. So Present(null)
      // sends "input": null, while Absent sends nothing.
      InvokeInput_InputAdapter.obj().nullable().present().toJson(writer, customScalarAdapters, `value`.input)
    }
  }
}
