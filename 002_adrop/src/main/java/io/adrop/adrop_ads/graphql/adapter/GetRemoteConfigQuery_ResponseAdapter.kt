/*
 * Converts the remote-config query response between JSON and typed Kotlin objects. Data.fromJson
 * reads the top-level object and hands the value under getRemoteConfig to
 * GetRemoteConfig.fromJson. That call goes through an obj().nullable() wrapper, which opens and
 * closes the nested object and accepts a JSON null. Each fromJson maps keys to indexes with
 * reader.selectName, keeps values in locals and builds the result after the loop. Each toJson
 * writes the same keys back in list order.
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

/**
 * Groups the two response adapters; both are singletons holding only their fixed name lists, so
 * one instance serves every parse and write.
 */
@Suppress("UNCHECKED_CAST", "DuplicatedCode", "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object GetRemoteConfigQuery_ResponseAdapter {
  /**
   * GetRemoteConfig implementation
   */
  public object GetRemoteConfig : Adapter<GetRemoteConfigQuery.GetRemoteConfig> {
    /**
     * Each name's position is the index selectName returns and the number its when branch matches,
     * so reordering or inserting names without renumbering the branches would put values into the
     * wrong variables.
     */
    public val RESPONSE_NAMES: List<String> = listOf("displayTag", "displayTagMacro", "active",
        "resAt", "playerVersion", "backfills", "refresh")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRemoteConfigQuery.GetRemoteConfig {
      var _displayTag: String? = null
      var _displayTagMacro: String? = null
      var _active: Boolean? = null
      var _resAt: Any? = null
      var _playerVersion: String? = null
      var _backfills: Any? = null
      var _refresh: Any? = null
      // Keys may arrive in any order; a key seen twice keeps its last value, and a key never seen
      // leaves its variable null.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            _displayTag = StringAdapter.fromJson(reader, customScalarAdapters)
          }
          1 -> {
            _displayTagMacro = StringAdapter.fromJson(reader, customScalarAdapters)
          }
          2 -> {
            _active = BooleanAdapter.fromJson(reader, customScalarAdapters)
          }
          3 -> {
            // resAt, backfills and refresh use NullableAnyAdapter, which takes whatever JSON value
            // arrives, including null, and keeps it untyped.
            _resAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          }
          4 -> {
            _playerVersion = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          5 -> {
            _backfills = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          }
          6 -> {
            _refresh = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // displayTag, displayTagMacro and active are required: if the JSON lacked any of them, !!
      // throws NullPointerException here, while the other four simply stay null.
      return GetRemoteConfigQuery.GetRemoteConfig(
        displayTag = _displayTag!!,
        displayTagMacro = _displayTagMacro!!,
        active = _active!!,
        resAt = _resAt,
        playerVersion = _playerVersion,
        backfills = _backfills,
        refresh = _refresh,
      )
    }

    /**
     * Writes only name/value pairs; the obj() wrapper in Data.toJson supplies the braces of the
     * surrounding object.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetRemoteConfigQuery.GetRemoteConfig,
    ) {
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
      writer.name("refresh")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.refresh)
    }
  }

  /**
   * Data implementation
   */
  public object Data : Adapter<GetRemoteConfigQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("getRemoteConfig")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRemoteConfigQuery.Data {
      var _getRemoteConfig: GetRemoteConfigQuery.GetRemoteConfig? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            // Unlike the inner fields, getRemoteConfig has no !!, so a missing key and a JSON null
            // both give a Data whose getRemoteConfig is null rather than an error.
            _getRemoteConfig = GetRemoteConfig.obj().nullable().fromJson(reader,
                customScalarAdapters)
          }
          else -> break@loop
        }
      }
      return GetRemoteConfigQuery.Data(
        getRemoteConfig = _getRemoteConfig,
      )
    }

    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        `value`: GetRemoteConfigQuery.Data) {
      writer.name("getRemoteConfig")
      // Mirrors fromJson: a null getRemoteConfig is written as JSON null under the same key.
      GetRemoteConfig.obj().nullable().toJson(writer, customScalarAdapters,
          value.getRemoteConfig)
    }
  }
}
