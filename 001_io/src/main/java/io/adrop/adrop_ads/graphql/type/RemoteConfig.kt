/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named RemoteConfig.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class RemoteConfig {
    companion object {
      val type: ObjectType = ObjectType.Builder("RemoteConfig").build()
    }
}
