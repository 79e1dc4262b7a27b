/*
 * Maps the GraphQL scalar JSON onto kotlin.Any, so values are untyped.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class JSON {
  companion object {
    val type: CustomScalarType = CustomScalarType("JSON", "kotlin.Any")
  }
}
