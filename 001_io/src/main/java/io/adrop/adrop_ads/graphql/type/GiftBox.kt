/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named GiftBox.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class GiftBox {
    companion object {
      val type: ObjectType = ObjectType.Builder("GiftBox").build()
    }
}
