/*
 * Maps the GraphQL scalar named Float to the Kotlin class kotlin.Float.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLFloat {
    companion object {
      val type: CustomScalarType = CustomScalarType("Float", "kotlin.Float")
    }
}
