/*
 * Converts the JSON response of GetRemoteConfigQuery to and from its Kotlin types. Data reads the
 * single top-level getRemoteConfig field and hands that nested object to the GetRemoteConfig
 * adapter, wrapped with obj() and nullable(). GetRemoteConfig matches each field name against
 * RESPONSE_NAMES and stores the value in a local variable. It builds the result once no listed
 * name remains. Writing mirrors reading, emitting the fields in a fixed order.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery

object GetRemoteConfigQuery_ResponseAdapter {
  object GetRemoteConfig : Adapter<GetRemoteConfigQuery.GetRemoteConfig> {
    /**
     * The order of this list is significant, because selectName returns an index into it and the
     * when branches below depend on those positions. For example, "active" must stay at index 2.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "displayTag",
      "displayTagMacro",
      "active",
      "resAt",
      "playerVersion",
      "backfills",
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRemoteConfigQuery.GetRemoteConfig {
      var _displayTag: String? = null
      var _displayTagMacro: String? = null
      var _active: Boolean? = null
      // resAt and backfills are read with NullableAnyAdapter, so they keep whatever JSON value
      // arrives, or null, without a fixed type.
      var _resAt: Any? = null
      var _playerVersion: String? = null
      var _backfills: Any? = null
      // Fields may arrive in any order. Any selectName result outside 0 to 5 ends the loop. If a
      // name repeats, the later value overwrites the earlier one.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _displayTag =
              StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayTagMacro =
              StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _active =
              BooleanAdapter.fromJson(reader, customScalarAdapters)
          3 -> _resAt =
              NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          4 -> _playerVersion =
              NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _backfills =
              NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! operators throw if displayTag, displayTagMacro or active never appeared. The other
      // three fields are allowed to stay null.
      return GetRemoteConfigQuery.GetRemoteConfig(
        _displayTag!!,
        _displayTagMacro!!,
        _active!!,
        _resAt,
        _playerVersion,
        _backfills
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetRemoteConfigQuery.GetRemoteConfig,
    ) {
      // This writes only the name and value pairs, since the enclosing braces come from the obj()
      // wrapper used by Data.
      writer.name("displayTag")
      StringAdapter.toJson(writer, customScalarAdapters, value.displayTag)

      writer.name("displayTagMacro")
      StringAdapter.toJson(writer, customScalarAdapters, value.displayTagMacro)

      writer.name("active")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.active)

      writer.name("resAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.resAt)

      writer.name("playerVersion")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.playerVersion)

      writer.name("backfills")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.backfills)
    }
  }

  object Data : Adapter<GetRemoteConfigQuery.Data> {
    val RESPONSE_NAMES: List<String> = listOf(
      "getRemoteConfig",
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRemoteConfigQuery.Data {
      var _getRemoteConfig: GetRemoteConfigQuery.GetRemoteConfig? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() handles the nested object's braces, and nullable() turns a JSON null into a
          // Kotlin null without calling GetRemoteConfig.
          0 -> _getRemoteConfig =
              GetRemoteConfig.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The result is null when getRemoteConfig was absent from the response or was JSON null.
      return GetRemoteConfigQuery.Data(
        _getRemoteConfig
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetRemoteConfigQuery.Data,
    ) {
      writer.name("getRemoteConfig")
      // The same obj().nullable() wrapper is used here, so a null value is written as JSON null.
      GetRemoteConfig.obj().nullable().toJson(writer, customScalarAdapters,
          value.getRemoteConfig)
    }
  }
}
