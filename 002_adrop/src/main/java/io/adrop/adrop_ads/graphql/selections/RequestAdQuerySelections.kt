/*
 * Describes, as Apollo compiled selections, the fields chosen by the requestAd query. It has one
 * nullable AdResponse root field, whose input argument is read from the operation variable named
 * input, and twenty subfields beneath it. Three of those subfields are objects with their own
 * nested selections: profile, extra and creativeSize. Each CompiledField pairs a name with a type:
 * a notNull wrapper marks a field non-null, a list wrapper marks a list, and a selections list
 * gives the fields read inside an object-typed child. The tree is assembled once at object
 * initialization and exposed through requestAdSelections and __root.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

import io.adrop.adrop_ads.graphql.type.AdResponse
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemProfile
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemTextItem
import io.adrop.adrop_ads.graphql.type.GraphQLFloat
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Long
import io.adrop.adrop_ads.graphql.type.Size

/**
 * Each nested selections list is scoped to its own parent type. So the id inside extra is a
 * nullable GraphQLString field of CampaignCreativeItemTextItem, separate from the top-level
 * GraphQLID id. Because extra is wrapped with list, its id and text subfields apply to every
 * element of the list. creativeSize selects w and h as GraphQLFloat, so a size of 320 by 50 comes
 * back as 320.0 and 50.0.
 */
object RequestAdQuerySelections {
  /**
   * Only the top-level id is non-null; every other subfield, and the requestAd root field itself,
   * has no notNull wrapper and may be null. Compared with the requestAds selections in this
   * package, this tree lacks splashCloseTime, popupOptions and limit. It therefore selects 20
   * top-level subfields where requestAds selects 23. Its shared fields also come in a slightly
   * different order.
   */
  @JvmField
  val requestAdSelections: List<CompiledField> = listOf(
      CompiledField.Builder(
        name = "requestAd",
        type = AdResponse.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "input",
          value = CompiledVariable("input")
        ).build()))
      .selections(listOf(
          CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull()
          ).build(), 
          CompiledField.Builder(
            name = "creative",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "format",
            type = GraphQLInt.type
          ).build(), 
          CompiledField.Builder(
            name = "icon",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "cover",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "advertiser",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "advertiserURL",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "body",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "headline",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "callToAction",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "destinationURL",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "profile",
            type = CampaignCreativeItemProfile.type
          )
          .selections(listOf(
              CompiledField.Builder(
                name = "displayLogo",
                type = GraphQLString.type
              ).build(), 
              CompiledField.Builder(
                name = "displayName",
                type = GraphQLString.type
              ).build(), 
              CompiledField.Builder(
                name = "link",
                type = GraphQLString.type
              ).build()))
          .build(), 
          CompiledField.Builder(
            name = "extra",
            type = CampaignCreativeItemTextItem.type.list()
          )
          .selections(listOf(
              CompiledField.Builder(
                name = "id",
                type = GraphQLString.type
              ).build(), 
              CompiledField.Builder(
                name = "text",
                type = GraphQLString.type
              ).build()))
          .build(), 
          CompiledField.Builder(
            name = "asset",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "creativeSize",
            type = Size.type
          )
          .selections(listOf(
              CompiledField.Builder(
                name = "w",
                type = GraphQLFloat.type
              ).build(), 
              CompiledField.Builder(
                name = "h",
                type = GraphQLFloat.type
              ).build()))
          .build(), 
          CompiledField.Builder(
            name = "cpId",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "browserTarget",
            type = GraphQLInt.type
          ).build(), 
          CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
          ).build(), 
          CompiledField.Builder(
            name = "campaignStartTime",
            type = Long.type
          ).build(), 
          CompiledField.Builder(
            name = "campaignEndTime",
            type = Long.type
          ).build()))
      .build())

  /**
   * Returns requestAdSelections itself, typed as the wider List<CompiledSelection>; no new list is
   * made on any call.
   */
  val __root: List<CompiledSelection>
    get() = requestAdSelections
}
