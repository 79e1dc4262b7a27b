/*
 * Defines a GraphQL query that fetches a remote configuration for one RemoteConfigInput. The
 * Apollo runtime sends the operation name, id and text, writes the input with serializeVariables,
 * and parses the reply with the response adapter into Data. rootField links the "data" root to the
 * generated selections.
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
  val input: RemoteConfigInput,
) : Query<GetRemoteConfigQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Hands this query to the generated variables adapter, which writes input as the $input JSON
   * variable.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    GetRemoteConfigQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * The parsed fields must match those selected in OPERATION_DOCUMENT.
   */
  override fun adapter(): Adapter<Data> = GetRemoteConfigQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = io.adrop.adrop_ads.graphql.type.Query.type
      )
    .selections(GetRemoteConfigQuerySelections.__root)
    .build()

  /**
   * getRemoteConfig is nullable, so callers must handle a response without a config.
   */
  data class Data(
    val getRemoteConfig: GetRemoteConfig?,
  ) : Query.Data

  /**
   * resAt, backfills and refresh are typed Any?, so callers must check and cast them themselves.
   */
  data class GetRemoteConfig(
    val displayTag: String,
    val displayTagMacro: String,
    val active: Boolean,
    val resAt: Any?,
    val playerVersion: String?,
    val backfills: Any?,
    val refresh: Any?,
  )

  companion object {
    const val OPERATION_ID: String =
        "7697d4b7c33d698324da345e05848c6bbc6eac8731465970df3c462edf790d95"

    /**
     * Each dollar sign is escaped so Kotlin keeps the literal $input instead of interpolating it.
     */
    val OPERATION_DOCUMENT: String
      get() = "query GetRemoteConfig(\$input: RemoteConfigInput!) { getRemoteConfig(input: \$input) { displayTag displayTagMacro active resAt playerVersion backfills refresh } }"

    const val OPERATION_NAME: String = "GetRemoteConfig"
  }
}
