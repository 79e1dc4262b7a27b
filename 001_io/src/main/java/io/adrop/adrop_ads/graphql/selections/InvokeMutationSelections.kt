/*
 * Describes the invoke mutation's selection: one root field, given the input variable and
 * returning Result, from which only message is read. message is notNull(), so a Result without it
 * does not match this shape, though invoke itself may be null.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Result

internal object InvokeMutationSelections {
  private val invokeMutationRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "invoke",
      type = Result.type
    )
    .arguments(listOf(
      CompiledArgument.Builder("input", CompiledVariable("input")).build()
    ))
    .selections(listOf(
      CompiledField.Builder(
        name = "message",
        type = GraphQLString.type.notNull()
      )
      .build()
    ))
    .build()
  )

  val __root: List<CompiledSelection> = invokeMutationRoot
}
