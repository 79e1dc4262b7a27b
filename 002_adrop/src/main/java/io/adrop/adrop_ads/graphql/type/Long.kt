/*
 * Maps the GraphQL scalar Long onto kotlin.Any, so values are untyped.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class Long {
  companion object {
    val type: CustomScalarType = CustomScalarType("Long", "kotlin.Any")
  }
}
