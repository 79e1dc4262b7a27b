/*
 * Describes one GraphQL mutation to Apollo. The client identifies it by id, document and name,
 * writes its variables through InvokeMutation_VariablesAdapter, and parses the reply with the
 * adapter() result into Data. rootField ties that parse to the schema's Mutation type and to the
 * selections in InvokeMutationSelections. Because input defaults to Optional.Absent,
 * InvokeMutation() with no arguments sends no variables at all.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.InvokeMutation_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.InvokeMutation_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.InvokeMutationSelections
import io.adrop.adrop_ads.graphql.type.InvokeInput

/**
 * The invoke mutation: one event (an AdEventType name or SET_PROPERTY) for the events endpoint.
 */
data class InvokeMutation(
  val input: Optional<InvokeInput?> = Optional.Absent,
) : Mutation<InvokeMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    InvokeMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = InvokeMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
        name = "data",
        type = io.adrop.adrop_ads.graphql.type.Mutation.type
      )
    .selections(InvokeMutationSelections.__root)
    .build()

  /**
   * invoke is nullable, so callers must handle a reply whose invoke is null before reading
   * message.
   */
  data class Data(
    val invoke: Invoke?,
  ) : Mutation.Data

  data class Invoke(
    val message: String,
  )

  companion object {
    /**
     * Apollo's operation id: the SHA-256 of OPERATION_DOCUMENT.
     */
    const val OPERATION_ID: String =
        "05f259ead165d58c33c408fe1ab925e4313946cf43887124bdc51334e506c3cd"

    /**
     * The backslashes stop Kotlin string templates, so the text keeps GraphQL's literal $input.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation Invoke(\$input: InvokeInput) { invoke(input: \$input) { message } }"

    const val OPERATION_NAME: String = "Invoke"
  }
}
