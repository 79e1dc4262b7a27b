/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Mutation.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Mutation {
    companion object {
      val type: ObjectType = ObjectType.Builder("Mutation").build()
    }
}
