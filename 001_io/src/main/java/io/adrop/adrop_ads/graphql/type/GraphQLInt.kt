/*
 * Maps the GraphQL scalar named Int to the Kotlin class kotlin.Int.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLInt {
    companion object {
      val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
    }
}
