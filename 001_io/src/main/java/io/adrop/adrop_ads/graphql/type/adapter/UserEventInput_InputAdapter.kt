/*
 * Writes a UserEventInput as the fields of the mutation's input variable. Reading is refused with
 * an IllegalStateException, because this type is only sent. uid and eventName are written every
 * time. platform and data are written only when they are Optional.Present: Absent leaves the key
 * out, while Present(null) writes an explicit null.
 */
package io.adrop.adrop_ads.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import io.adrop.adrop_ads.graphql.type.UserEventInput

object UserEventInput_InputAdapter : Adapter<UserEventInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserEventInput {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UserEventInput) {
    writer.name("uid")
    StringAdapter.toJson(writer, customScalarAdapters, value.uid)
    writer.name("eventName")
    StringAdapter.toJson(writer, customScalarAdapters, value.eventName)
    // For example, Optional.Absent emits nothing here, but Optional.Present(null) emits platform
    // with a null value.
    if (value.platform is Optional.Present) {
      writer.name("platform")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.platform)
    }
    if (value.data is Optional.Present) {
      writer.name("data")
      // present() unwraps the Optional before the nullable value is written.
      NullableAnyAdapter.present().toJson(writer, customScalarAdapters, value.data)
    }
  }
}
