/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Query.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Query {
    companion object {
      val type: ObjectType = ObjectType.Builder("Query").build()
    }
}
