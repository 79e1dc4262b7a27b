/*
 * Exposes an Apollo ObjectType descriptor built for the GraphQL type named Account.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class Account {
    companion object {
      val type: ObjectType = ObjectType.Builder("Account").build()
    }
}
