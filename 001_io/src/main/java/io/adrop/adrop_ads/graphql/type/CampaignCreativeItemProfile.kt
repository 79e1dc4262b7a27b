/*
 * Exposes a single Apollo ObjectType descriptor built for the GraphQL type named
 * CampaignCreativeItemProfile.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CampaignCreativeItemProfile {
    companion object {
      val type: ObjectType = ObjectType.Builder("CampaignCreativeItemProfile").build()
    }
}
