/*
 * Registers RemoteConfig as a named GraphQL object type descriptor for Apollo.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class RemoteConfig {
  companion object {
    val type: ObjectType = ObjectType.Builder("RemoteConfig").build()
  }
}
