/*
 * Describes, as Apollo compiled selections, the result shape of the getRemoteConfig query. It has
 * one root field whose input argument is bound to the operation variable named input, and seven
 * scalar subfields beneath it. The list is built once when the object initializes, and both
 * remoteConfigSelections and __root hand out that one instance.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull

import io.adrop.adrop_ads.graphql.type.GraphQLBoolean
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.JSON
import io.adrop.adrop_ads.graphql.type.Long
import io.adrop.adrop_ads.graphql.type.RemoteConfig

object GetRemoteConfigQuerySelections {
  @JvmField
  val remoteConfigSelections: List<CompiledField> = listOf(
      CompiledField.Builder(
        name = "getRemoteConfig",
        type = RemoteConfig.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "input",
          value = CompiledVariable("input")
        ).build()))
      .selections(listOf(
          CompiledField.Builder(
            name = "displayTag",
            type = GraphQLString.type.notNull()
          ).build(), 
          CompiledField.Builder(
            name = "displayTagMacro",
            type = GraphQLString.type.notNull()
          ).build(), 
          CompiledField.Builder(
            name = "active",
            type = GraphQLBoolean.type.notNull()
          ).build(), 
          CompiledField.Builder(
            name = "resAt",
            type = Long.type
          ).build(), 
          CompiledField.Builder(
            name = "playerVersion",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "backfills",
            type = JSON.type
          ).build(), 
          CompiledField.Builder(
            name = "refresh",
            type = JSON.type
          ).build()))
      .build())

  /**
   * Returns the remoteConfigSelections list itself, typed as the wider List<CompiledSelection>,
   * with no copy or filtering.
   */
  val __root: List<CompiledSelection>
    get() = remoteConfigSelections
}
