/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Profile.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Profile {
    companion object {
      val type: ObjectType = ObjectType.Builder("Profile").build()
    }
}
