/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named AdUnitPopupOptions.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class AdUnitPopupOptions {
    companion object {
      val type: ObjectType = ObjectType.Builder("AdUnitPopupOptions").build()
    }
}
