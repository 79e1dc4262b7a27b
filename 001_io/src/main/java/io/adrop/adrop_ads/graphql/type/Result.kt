/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Result.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Result {
    companion object {
      val type: ObjectType = ObjectType.Builder("Result").build()
    }
}
