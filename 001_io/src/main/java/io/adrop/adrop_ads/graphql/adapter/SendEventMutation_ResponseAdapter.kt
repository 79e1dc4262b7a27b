/*
 * Converts the SendEvent reply between JSON and the mutation's Data and SendEvent classes. Each
 * fromJson reads field names with selectName against its RESPONSE_NAMES list, stores a matched
 * value in a local, and leaves the loop on any other result. Data hands the nested object to the
 * SendEvent adapter, which reads the string message. toJson writes the same field names back in
 * the same shape.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.SendEventMutation

object SendEventMutation_ResponseAdapter {
  /**
   * @return [SendEventMutation.Data]
   */
  object Data : Adapter<SendEventMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf("sendEvent")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SendEventMutation.Data {
      // Stays null when the reply has no sendEvent key, so Data then carries null.
      var _sendEvent: SendEventMutation.SendEvent? = null

      loop@ while (true) {
        // Index 0 is the position of sendEvent in RESPONSE_NAMES.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            // nullable() turns a JSON null into a Kotlin null, and obj() reads the braces around
            // the nested object.
            _sendEvent =
              SendEvent.obj().nullable().fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      return SendEventMutation.Data(
        sendEvent = _sendEvent
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SendEventMutation.Data) {
      writer.name("sendEvent")
      // A null sendEvent is still written, as a JSON null value.
      SendEvent.obj().nullable().toJson(writer, customScalarAdapters, value.sendEvent)
    }
  }

  /**
   * @return [SendEventMutation.SendEvent]
   */
  object SendEvent : Adapter<SendEventMutation.SendEvent> {
    val RESPONSE_NAMES: List<String> = listOf("message")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SendEventMutation.SendEvent {
      // If the loop never matches message, this remains null.
      var _message: String? = null

      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            _message =
              StringAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // The non-null assertion makes decoding throw a NullPointerException when message was absent
      // or null.
      return SendEventMutation.SendEvent(
        message = _message!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SendEventMutation.SendEvent) {
      writer.name("message")
      StringAdapter.toJson(writer, customScalarAdapters, value.message)
    }
  }
}
