/*
 * Builds one shared GraphQL object type descriptor named CampaignCreativeSlotItem.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CampaignCreativeSlotItem {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "CampaignCreativeSlotItem").build()
  }
}
