/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named ProfileState.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class ProfileState {
    companion object {
      val type: ObjectType = ObjectType.Builder("ProfileState").build()
    }
}
