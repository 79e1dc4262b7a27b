/*
 * Registers CampaignCreativeItemProfile as a named GraphQL object type descriptor for Apollo use.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CampaignCreativeItemProfile {
  companion object {
    val type: ObjectType = ObjectType.Builder("CampaignCreativeItemProfile").build()
  }
}
