/*
 * Describes one GraphQL mutation that sends a single user event and reads back a message. The
 * Apollo runtime calls serializeVariables to write the input, sends the document, and decodes the
 * reply with the adapter from adapter(), following the field tree from rootField. Data and
 * SendEvent hold the decoded reply: sendEvent may be null, but message must be present.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.adapter.SendEventMutation_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.SendEventMutation_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.SendEventMutationSelections
import io.adrop.adrop_ads.graphql.type.UserEventInput

data class SendEventMutation(
    val input: UserEventInput,
) : Mutation<SendEventMutation.Data> {
    /**
     * Returns the fixed hash constant, which the runtime can send in place of the full document.
     */
    override fun id(): String = OPERATION_ID

    override fun document(): String = OPERATION_DOCUMENT

    override fun name(): String = OPERATION_NAME

    @Suppress("UNCHECKED_CAST")
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
      SendEventMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * obj() wraps the field-level Data adapter so the reply is read as a JSON object.
     */
    override fun adapter(): Adapter<Data> = SendEventMutation_ResponseAdapter.Data.obj()

    /**
     * The tree is rebuilt on each call, rooted at a field named data of the schema's Mutation root
     * type.
     */
    override fun rootField(): CompiledField  =
      CompiledField.Builder(
        name = "data",
        type = io.adrop.adrop_ads.graphql.type.Mutation.type
      )
      .selections(SendEventMutationSelections.__root)
      .build()

    data class SendEvent(
      val message: String,
    )

    data class Data(
      val sendEvent: SendEvent?,
    ) : Mutation.Data

    companion object {
      /**
       * The dollar signs are escaped so Kotlin does not interpolate them, and the variable name
       * input must match what the variables adapter writes.
       */
      val OPERATION_DOCUMENT: String
        get() = "mutation SendEvent(\$input: UserEventInput!) { sendEvent(input: \$input) { message } }"
  
      const val OPERATION_ID: String = "4cf2df0ae6b1e4532e4dca33de71d39f7fd6c253fe6b7b0292bf56f9913d0eff"
      const val OPERATION_NAME: String = "SendEvent"
    }  
}
