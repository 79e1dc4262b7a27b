/*
 * Describes the field tree that the getRemoteConfig query selects. There is one root field, called
 * with the operation's input variable, and its RemoteConfig result carries six scalar fields. The
 * private list is built once, when the object initializes, and __root exposes that same list.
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

internal object GetRemoteConfigQuerySelections {
  /**
   * displayTag, displayTagMacro and active are wrapped in notNull(), so a result without them does
   * not match this shape. resAt, playerVersion and backfills may be null. Long here is the
   * imported GraphQL scalar type, not kotlin.Long.
   */
  private val remoteConfigQueryRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "getRemoteConfig",
      type = RemoteConfig.type
    )
    .arguments(listOf(
      CompiledArgument.Builder("input", CompiledVariable("input")).build()
    ))
    .selections(listOf(
      CompiledField.Builder(
        name = "displayTag",
        type = GraphQLString.type.notNull()
      )
      .build(),
      CompiledField.Builder(
        name = "displayTagMacro",
        type = GraphQLString.type.notNull()
      )
      .build(),
      CompiledField.Builder(
        name = "active",
        type = GraphQLBoolean.type.notNull()
      )
      .build(),
      CompiledField.Builder(
        name = "resAt",
        type = Long.type
      )
      .build(),
      CompiledField.Builder(
        name = "playerVersion",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "backfills",
        type = JSON.type
      )
      .build()
    ))
    .build()
  )

  val __root: List<CompiledSelection> = remoteConfigQueryRoot
}
