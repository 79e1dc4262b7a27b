/*
 * Defines an Apollo GraphQL query that sends one RemoteConfigInput and reads back an optional
 * remote-config record. Apollo calls id, document and name to identify the operation,
 * serializeVariables to write the input, and adapter to parse the response into Data. rootField
 * supplies the selection tree rooted at the schema Query type.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import io.adrop.adrop_ads.graphql.adapter.GetRemoteConfigQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.GetRemoteConfigQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.GetRemoteConfigQuerySelections
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput

data class GetRemoteConfigQuery(
    val input: RemoteConfigInput
) : Query<GetRemoteConfigQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The generated adapter writes variables from this instance, so the input property supplies the
   * $input variable the document declares.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = GetRemoteConfigQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> = GetRemoteConfigQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder(
          name = "data",
          type = io.adrop.adrop_ads.graphql.type.Query.type
        ).selections(
          selections = GetRemoteConfigQuerySelections.__root
        ).build()

  /**
   * getRemoteConfig is nullable, so a response without a config yields Data holding null.
   */
  data class Data(
    val getRemoteConfig: GetRemoteConfig?
  ) : Query.Data

  /**
   * resAt and backfills are typed Any?, so callers cast them themselves.
   */
  data class GetRemoteConfig(
    val displayTag: String,
    val displayTagMacro: String,
    val active: Boolean,
    val resAt: Any?,
    val playerVersion: String?,
    val backfills: Any?
  )

  companion object {
    const val OPERATION_ID: String =
        "1e87754827947a85a47717d9b59a50a398a1fc99d00e4a62e485a22dfff534a4"

    const val OPERATION_NAME: String = "GetRemoteConfig"

    /**
     * The six fields selected here are the six GetRemoteConfig properties.
     */
    val OPERATION_DOCUMENT: String = "query GetRemoteConfig(\$input: RemoteConfigInput!) { getRemoteConfig(input: \$input) { displayTag displayTagMacro active resAt playerVersion backfills } }"
  }
}
