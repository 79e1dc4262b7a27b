/*
 * Exposes a single Apollo ObjectType descriptor built for the GraphQL type named
 * CampaignCreativeItemTextItem.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CampaignCreativeItemTextItem {
    companion object {
      val type: ObjectType = ObjectType.Builder("CampaignCreativeItemTextItem").build()
    }
}
