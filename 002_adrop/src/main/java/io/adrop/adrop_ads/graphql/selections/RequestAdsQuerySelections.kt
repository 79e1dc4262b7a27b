/*
 * Describes, as Apollo compiled selections, the fields chosen by the requestAds query. Its root
 * field takes the operation variable named input and returns a list of AdResponse objects. The
 * subfield selections apply to each element of that list, so each ad in the response is read with
 * the same 23 top-level subfields. Four of those subfields are objects with nested selections:
 * profile, extra, creativeSize and popupOptions. The notNull and list wrappers on each type record
 * nullability and list shape. The whole tree is built once when the object initializes and is
 * handed out through requestAdsSelections and __root.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

import io.adrop.adrop_ads.graphql.type.AdResponse
import io.adrop.adrop_ads.graphql.type.AdUnitPopupOptions
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemProfile
import io.adrop.adrop_ads.graphql.type.CampaignCreativeItemTextItem
import io.adrop.adrop_ads.graphql.type.GraphQLBoolean
import io.adrop.adrop_ads.graphql.type.GraphQLFloat
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Long
import io.adrop.adrop_ads.graphql.type.Size

/**
 * Every nested selections list is scoped to its parent type, so repeated names do not clash. The
 * id inside extra is a nullable GraphQLString, while the top-level id is a non-null GraphQLID.
 * Likewise, type inside popupOptions is a GraphQLInt, while the top-level type is a GraphQLString.
 * popupOptions selects seven subfields: type, closeButtonPosition and backgroundDimOpacity as
 * GraphQLInt, template as GraphQLString, and useHideForToday, useHideThisAdForToday and
 * useDimTapToClose as GraphQLBoolean. None of these seven is wrapped with notNull.
 */
object RequestAdsQuerySelections {
  @JvmField
  val requestAdsSelections: List<CompiledField> = listOf(
      CompiledField.Builder(
        name = "requestAds",
        type = AdResponse.type.list()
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
            name = "format",
            type = GraphQLInt.type
          ).build(), 
          CompiledField.Builder(
            name = "creative",
            type = GraphQLString.type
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
            name = "campaignStartTime",
            type = Long.type
          ).build(), 
          CompiledField.Builder(
            name = "campaignEndTime",
            type = Long.type
          ).build(), 
          CompiledField.Builder(
            name = "splashCloseTime",
            type = GraphQLInt.type
          ).build(), 
          CompiledField.Builder(
            name = "popupOptions",
            type = AdUnitPopupOptions.type
          )
          .selections(listOf(
              CompiledField.Builder(
                name = "type",
                type = GraphQLInt.type
              ).build(), 
              CompiledField.Builder(
                name = "template",
                type = GraphQLString.type
              ).build(), 
              CompiledField.Builder(
                name = "closeButtonPosition",
                type = GraphQLInt.type
              ).build(), 
              CompiledField.Builder(
                name = "useHideForToday",
                type = GraphQLBoolean.type
              ).build(), 
              CompiledField.Builder(
                name = "useHideThisAdForToday",
                type = GraphQLBoolean.type
              ).build(), 
              CompiledField.Builder(
                name = "useDimTapToClose",
                type = GraphQLBoolean.type
              ).build(), 
              CompiledField.Builder(
                name = "backgroundDimOpacity",
                type = GraphQLInt.type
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
            name = "limit",
            type = GraphQLInt.type
          ).build(), 
          CompiledField.Builder(
            name = "type",
            type = GraphQLString.type
          ).build()))
      .build())

  /**
   * Returns requestAdsSelections itself, typed as the wider List<CompiledSelection>, with no copy
   * made on any call.
   */
  val __root: List<CompiledSelection>
    get() = requestAdsSelections
}
