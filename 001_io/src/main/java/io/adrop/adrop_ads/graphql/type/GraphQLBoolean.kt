/*
 * Maps the GraphQL scalar named Boolean to the Kotlin class kotlin.Boolean.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLBoolean {
    companion object {
      val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
    }
}
