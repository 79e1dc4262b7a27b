/*
 * Describes the field tree that the requestAds query selects: a root field, given the input
 * variable, typed as a list of AdResponse. Each item in that list is read with the same thirteen
 * fields. Two of those fields are objects with their own selections, creativeSize and
 * popupOptions, declared above the root so they exist when it is built. Compared with requestAd,
 * it drops the advertiser, text and profile fields and adds campaign times, popup options and
 * limit.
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
import io.adrop.adrop_ads.graphql.type.GraphQLBoolean
import io.adrop.adrop_ads.graphql.type.GraphQLFloat
import io.adrop.adrop_ads.graphql.type.GraphQLID
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Long
import io.adrop.adrop_ads.graphql.type.Size

internal object RequestAdsQuerySelections {
  /**
   * Same w and h float fields as the creativeSize list in RequestAdQuerySelections, but kept as
   * its own list here, so the two can be changed independently.
   */
  private val creativeSizeSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "w",
      type = GraphQLFloat.type
    )
    .build(),
    CompiledField.Builder(
      name = "h",
      type = GraphQLFloat.type
    )
    .build()
  )

  /**
   * Seven nullable fields of AdUnitPopupOptions: type, closeButtonPosition and
   * backgroundDimOpacity are ints, template is a string, and the remaining three are booleans.
   */
  private val popupOptionsSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "type",
      type = GraphQLInt.type
    )
    .build(),
    CompiledField.Builder(
      name = "template",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "closeButtonPosition",
      type = GraphQLInt.type
    )
    .build(),
    CompiledField.Builder(
      name = "useHideForToday",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "useHideThisAdForToday",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "useDimTapToClose",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "backgroundDimOpacity",
      type = GraphQLInt.type
    )
    .build()
  )

  /**
   * AdResponse.type.list() without notNull() lets the whole list and any of its items be null,
   * while inside each present item id must be non-null. campaignStartTime and campaignEndTime use
   * the imported Long scalar, not kotlin.Long.
   */
  private val requestAdsQueryRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "requestAds",
      type = AdResponse.type.list()
    )
    .arguments(listOf(
      CompiledArgument.Builder("input", CompiledVariable("input")).build()
    ))
    .selections(listOf(
      CompiledField.Builder(
        name = "id",
        type = GraphQLID.type.notNull()
      )
      .build(),
      CompiledField.Builder(
        name = "format",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "creative",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "callToAction",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "destinationURL",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "creativeSize",
        type = Size.type
      )
      .selections(creativeSizeSelections)
      .build(),
      CompiledField.Builder(
        name = "campaignStartTime",
        type = Long.type
      )
      .build(),
      CompiledField.Builder(
        name = "campaignEndTime",
        type = Long.type
      )
      .build(),
      CompiledField.Builder(
        name = "splashCloseTime",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "popupOptions",
        type = AdUnitPopupOptions.type
      )
      .selections(popupOptionsSelections)
      .build(),
      CompiledField.Builder(
        name = "cpId",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "browserTarget",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "limit",
        type = GraphQLInt.type
      )
      .build()
    ))
    .build()
  )

  /**
   * Public entry; it is the same list object as requestAdsQueryRoot.
   */
  val __root: List<CompiledSelection> = requestAdsQueryRoot
}
