/*
 * Maps the GraphQL scalar named Long to the Kotlin class kotlin.Any.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class Long {
    companion object {
      val type: CustomScalarType = CustomScalarType("Long", "kotlin.Any")
    }
}
