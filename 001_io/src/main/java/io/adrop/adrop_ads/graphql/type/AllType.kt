/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named AllType.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class AllType {
    companion object {
      val type: ObjectType = ObjectType.Builder("AllType").build()
    }
}
