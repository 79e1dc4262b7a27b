/*
 * Converts the invoke mutation's JSON response into InvokeMutation.Data and back. Data reads the
 * invoke key through Invoke.obj().nullable(), and Invoke reads its single message key. Unlike the
 * other fields, message uses the non-null StringAdapter, and Invoke is built with a non-null
 * message.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.InvokeMutation

public object InvokeMutation_ResponseAdapter {

  public object Data : Adapter<InvokeMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("invoke")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InvokeMutation.Data {
      var _invoke: InvokeMutation.Invoke? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _invoke = Invoke.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return InvokeMutation.Data(
          invoke = _invoke
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InvokeMutation.Data
    ) {
      writer.name("invoke")
      Invoke.obj().nullable().toJson(writer, customScalarAdapters, value.invoke)
    }
  }

  public object Invoke : Adapter<InvokeMutation.Invoke> {
    public val RESPONSE_NAMES: List<String> = listOf("message")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InvokeMutation.Invoke {
      var _message: String? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _message = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the invoke object had no message key, _message is still null here and !! throws a
      // NullPointerException, so no Invoke is built.
      return InvokeMutation.Invoke(
          message = _message!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InvokeMutation.Invoke
    ) {
      writer.name("message")
      // message is non-null in the model, so it is always written as a string and never as JSON
      // null.
      StringAdapter.toJson(writer, customScalarAdapters, value.message)
    }
  }
}
