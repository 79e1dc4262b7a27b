/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named AdResponse.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class AdResponse {
    companion object {
      val type: ObjectType = ObjectType.Builder("AdResponse").build()
    }
}
