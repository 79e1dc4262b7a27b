/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Size.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Size {
    companion object {
      val type: ObjectType = ObjectType.Builder("Size").build()
    }
}
