/*
 * Describes one GraphQL query that sends an AdRequest as the variable input and reads back an
 * optional requestZing object. Apollo sends the operation using the id, document and name values
 * below. Variables are written through RequestZingQuery_VariablesAdapter. The response is parsed
 * by RequestZingQuery_ResponseAdapter into Data. rootField pairs the root Query type with the
 * generated selection set.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import io.adrop.adrop_ads.graphql.adapter.RequestZingQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.RequestZingQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.RequestZingQuerySelections
import io.adrop.adrop_ads.graphql.type.AdRequest

data class RequestZingQuery(
  val input: AdRequest,
) : Query<RequestZingQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes the whole query object so the adapter can read input from it and write it under the
    // variables JSON.
    RequestZingQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the field-by-field Data adapter so that it also reads and writes the enclosing
   * JSON object.
   */
  override fun adapter(): Adapter<Data> = RequestZingQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField {
    return CompiledField.Builder(
      name = "data",
      type = io.adrop.adrop_ads.graphql.type.Query.type
    ).selections(RequestZingQuerySelections.__root).build()
  }

  /**
   * requestZing is nullable, so a response with no ad in it gives Data(null).
   */
  data class Data(
    val requestZing: RequestZing?,
  ) : Query.Data

  /**
   * Only id is required here, and the other three fields may each be null.
   */
  data class RequestZing(
    val id: String,
    val creative: String?,
    val format: Int?,
    val destinationURL: String?,
  )

  companion object {
    const val OPERATION_ID: String = "879656fd7f31969afa11b664bcdc0088accbbb496c2a4446cf3109d33d5d1519"

    val OPERATION_DOCUMENT: String =
      "query RequestZing(${'$'}input: AdRequest!) { requestZing(input: ${'$'}input) { id creative format destinationURL } }"

    const val OPERATION_NAME: String = "RequestZing"
  }
}
