/*
 * Registers CampaignCreativeItemTextItem as a named GraphQL object type descriptor for Apollo use.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.ObjectType

class CampaignCreativeItemTextItem {
  companion object {
    val type: ObjectType = ObjectType.Builder("CampaignCreativeItemTextItem").build()
  }
}
