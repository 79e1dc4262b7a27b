/*
 * Maps the GraphQL scalar named ID to the Kotlin class kotlin.String.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLID {
    companion object {
      val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
    }
}
