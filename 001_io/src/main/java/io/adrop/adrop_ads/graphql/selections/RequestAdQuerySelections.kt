/*
 * Describes the field tree that the requestAd query selects: one root field, passed the input
 * variable, returning a single AdResponse with twenty-one fields. Three of those fields have their
 * own small selections: profile, extra and creativeSize. These are declared above the root because
 * the root reads them while the object initializes. Only id is notNull(); every other field, and
 * requestAd itself, may come back null.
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
import io.adrop.adrop_ads.graphql.type.Size

internal object RequestAdQuerySelections {
  /**
   * Three nullable strings read from the CampaignCreativeItemProfile under profile.
   */
  private val profileSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "displayLogo",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "displayName",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "link",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * Read for each item of extra, a nullable list of CampaignCreativeItemTextItem whose items may
   * also be null; both id and text are nullable strings.
   */
  private val extraSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "text",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * Width and height as GraphQL floats. Both are nullable, so a Size may arrive with either value
   * missing.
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
   * id uses GraphQLID with notNull(), so an ad response without an id does not match. action,
   * format, splashCloseTime and browserTarget are ints, and the remaining scalars are strings. The
   * profile, extra and creativeSize entries attach the lists above through selections(), so
   * editing those lists changes what this query reads.
   */
  private val requestAdQueryRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "requestAd",
      type = AdResponse.type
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
        name = "creative",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "action",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "format",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "icon",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "cover",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "advertiser",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "advertiserURL",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "body",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "headline",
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
        name = "accountTag",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "creativeTag",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "profile",
        type = CampaignCreativeItemProfile.type
      )
      .selections(profileSelections)
      .build(),
      CompiledField.Builder(
        name = "extra",
        type = CampaignCreativeItemTextItem.type.list()
      )
      .selections(extraSelections)
      .build(),
      CompiledField.Builder(
        name = "asset",
        type = GraphQLString.type
      )
      .build(),
      CompiledField.Builder(
        name = "splashCloseTime",
        type = GraphQLInt.type
      )
      .build(),
      CompiledField.Builder(
        name = "creativeSize",
        type = Size.type
      )
      .selections(creativeSizeSelections)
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
      .build()
    ))
    .build()
  )

  /**
   * Public entry; it is the same list object as requestAdQueryRoot. Unlike requestAds, this root
   * returns one AdResponse rather than a list.
   */
  val __root: List<CompiledSelection> = requestAdQueryRoot
}
