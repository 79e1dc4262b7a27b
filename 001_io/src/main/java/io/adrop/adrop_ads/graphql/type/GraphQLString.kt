/*
 * Maps the GraphQL scalar named String to the Kotlin class kotlin.String.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLString {
    companion object {
      val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
    }
}
