/*
 * Registers AdUnitPopupOptions as a named GraphQL object type descriptor for Apollo.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class AdUnitPopupOptions {
  companion object {
    val type: ObjectType = ObjectType.Builder("AdUnitPopupOptions").build()
  }
}
