/*
 * Describes the smallest ad selection in this package: the requestZing root field, given the input
 * variable, returns one AdResponse from which only id, creative, format and destinationURL are
 * read.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import io.adrop.adrop_ads.graphql.type.AdResponse
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString

internal object RequestZingQuerySelections {
  /**
   * id is GraphQLID with notNull(), so it must be present whenever requestZing itself is non-null.
   * creative, format and destinationURL may be null, and so may requestZing.
   */
  private val requestZingQueryRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "requestZing",
      type = AdResponse.type
    )
    .arguments(listOf(
      CompiledArgument.Builder("input", CompiledVariable("input")).build()
    ))
    .selections(listOf(
      CompiledField.Builder(
        name = "id",
        type = GraphQLID.type.notNull()
      )
      .build(),
      CompiledField.Builder(
        name = "creative",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "format",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "destinationURL",
        type = GraphQLString.type
      )
      .build()
    ))
    .build()
  )

  val __root: List<CompiledSelection> = requestZingQueryRoot
}
