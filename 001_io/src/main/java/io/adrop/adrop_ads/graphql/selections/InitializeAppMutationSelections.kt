/*
 * Describes the field tree that the initializeApp mutation selects: a single root field that takes
 * the input variable and returns AllType. Under it, profile and account each carry their own
 * nested selection: profile nests state, which nests a gift box list, and account nests a separate
 * gift box list. The nested lists are private and assembled bottom-up, each embedded by the one
 * above it, so the root list holds the whole tree. No field in this file is wrapped in notNull(),
 * so every selected value, including the root, may be null.
 */
package io.adrop.adrop_ads.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import io.adrop.adrop_ads.graphql.type.Account
import io.adrop.adrop_ads.graphql.type.AllType
import io.adrop.adrop_ads.graphql.type.GiftBox
import io.adrop.adrop_ads.graphql.type.GraphQLBoolean
import io.adrop.adrop_ads.graphql.type.GraphQLInt
import io.adrop.adrop_ads.graphql.type.GraphQLString
import io.adrop.adrop_ads.graphql.type.Long
import io.adrop.adrop_ads.graphql.type.Profile
import io.adrop.adrop_ads.graphql.type.ProfileState

internal object InitializeAppMutationSelections {
  /**
   * Fields of each gift box under profile.state. The imported Long is the GraphQL scalar type and
   * shadows kotlin.Long throughout this file. This list is declared first because object
   * properties initialize top to bottom, and profileStateSelections reads it while being built.
   */
  private val giftBoxSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "openedAt",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "createdAt",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "point",
      type = GraphQLInt.type
    )
    .build(),
    CompiledField.Builder(
      name = "appId",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "auid",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "accountId",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "canOpenTimestamp",
      type = Long.type
    )
    .build()
  )

  /**
   * GiftBox.type.list() without notNull() makes giftBoxes a nullable list whose items may also be
   * null; each present item is read with giftBoxSelections.
   */
  private val profileStateSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "auth",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "invalidated",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "giftBoxes",
      type = GiftBox.type.list()
    )
    .selections(giftBoxSelections)
    .build()
  )

  /**
   * state is the only nested object in a profile and must come after profileStateSelections, which
   * it embeds. The other four fields are scalars, with appTokenExpire and createdAt typed as the
   * Long scalar.
   */
  private val profileSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "appToken",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "appTokenExpire",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "state",
      type = ProfileState.type
    )
    .selections(profileStateSelections)
    .build(),
    CompiledField.Builder(
      name = "connected",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "createdAt",
      type = Long.type
    )
    .build()
  )

  /**
   * Holds the same eight fields as giftBoxSelections but is a separate list, used for
   * account.giftBoxes. A field added to one list is not added to the other, so profile and account
   * gift boxes can drift apart.
   */
  private val accountGiftBoxSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "openedAt",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "createdAt",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "point",
      type = GraphQLInt.type
    )
    .build(),
    CompiledField.Builder(
      name = "appId",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "auid",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "accountId",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "canOpenTimestamp",
      type = Long.type
    )
    .build()
  )

  /**
   * Seven scalar fields plus giftBoxes, which nests accountGiftBoxSelections. This list must
   * follow that one for the same top-to-bottom initialization reason.
   */
  private val accountSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "userName",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "email",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "profileImage",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "wallet",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "createdAt",
      type = Long.type
    )
    .build(),
    CompiledField.Builder(
      name = "point",
      type = GraphQLInt.type
    )
    .build(),
    CompiledField.Builder(
      name = "giftBoxes",
      type = GiftBox.type.list()
    )
    .selections(accountGiftBoxSelections)
    .build()
  )

  /**
   * The input argument is bound to a CompiledVariable, so its value comes from the operation's
   * variables when the mutation runs rather than being fixed here. The root selects only profile
   * and account.
   */
  private val initializeAppMutationRoot: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "initializeApp",
      type = AllType.type
    )
    .arguments(listOf(
      CompiledArgument.Builder("input", CompiledVariable("input")).build()
    ))
    .selections(listOf(
      CompiledField.Builder(
        name = "profile",
        type = Profile.type
      )
      .selections(profileSelections)
      .build(),
      CompiledField.Builder(
        name = "account",
        type = Account.type
      )
      .selections(accountSelections)
      .build()
    ))
    .build()
  )

  /**
   * Public entry to the tree; it refers to the same list object as initializeAppMutationRoot.
   */
  val __root: List<CompiledSelection> = initializeAppMutationRoot
}
