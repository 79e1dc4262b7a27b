/*
 * Describes the fields that the mutation selects, so the runtime can walk them from rootField. It
 * selects sendEvent, of schema type Result, which takes an input argument bound to the operation
 * variable of the same name. Beneath it is a non-null string message.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Result

object SendEventMutationSelections {
  /**
   * Private, and used only as the child selections of sendEvent below.
   */
  private val sendEvent: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "message",
      type = GraphQLString.type.notNull()
    ).build()
  )

  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "sendEvent",
      type = Result.type
    )
    .arguments(listOf(
      CompiledArgument.Builder("input",
        CompiledVariable("input")
      ).build()))
    .selections(sendEvent)
    .build()
  )
}
