/*
 * Maps the GraphQL scalar named JSON to the Kotlin class kotlin.Any.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class JSON {
    companion object {
      val type: CustomScalarType = CustomScalarType("JSON", "kotlin.Any")
    }
}
