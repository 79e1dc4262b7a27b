/*
 * Converts the JSON response of the opt-in wallet trigger mutation to and from the
 * OptInWalletTriggerMutation model classes. Each model type has its own stateless singleton
 * adapter. The nesting starts at Data, whose one field holds an OptInWalletTrigger. That in turn
 * holds a Profile, whose State carries a list of GiftBox, and an Account, which carries a list of
 * GiftBox1. Each fromJson walks the field names of one JSON object, hands each value to a scalar
 * adapter or to the nested adapter, and builds the model at the end; each toJson writes the fields
 * back in a fixed order through the same adapters.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.OptInWalletTriggerMutation

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object OptInWalletTriggerMutation_ResponseAdapter {
  /**
   * Adapter for one gift box inside State.giftBoxes. Its field list and code match GiftBox1, which
   * is used under Account instead, so a field added to one of them is not picked up by the other.
   */
  public object GiftBox :
      Adapter<OptInWalletTriggerMutation.GiftBox> {
    /**
     * Field names in the order the when branches expect. selectName returns an index into this
     * list, so index 3 means point; reordering the list without reordering the branches would put
     * values into the wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "openedAt", "createdAt", "point", "appId", "auid", "accountId", "canOpenTimestamp")

    /**
     * Every local starts as null, so a field absent from the JSON reaches the constructor as null,
     * and a field that appears twice keeps the last value read. Example: {"point": 5, "id": "a"}
     * selects index 3 then 0, giving a GiftBox with point 5, id "a" and the other six fields null.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OptInWalletTriggerMutation.GiftBox {
      var id: String? = null
      var openedAt: Any? = null
      var createdAt: Any? = null
      var point: Int? = null
      var appId: String? = null
      var auid: String? = null
      var accountId: String? = null
      var canOpenTimestamp: Any? = null

      // Reads one name per pass; any result that is not one of the listed indexes leaves the loop,
      // and the model is then built from whatever was collected.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // openedAt, createdAt and canOpenTimestamp are read with NullableAnyAdapter, so each
          // holds whatever JSON value arrives (string, number, map, list or null) rather than a
          // typed value, and users of the model have to check its runtime type.
          1 -> openedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> appId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> auid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> accountId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> canOpenTimestamp = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.GiftBox(
        id = id,
        openedAt = openedAt,
        createdAt = createdAt,
        point = point,
        appId = appId,
        auid = auid,
        accountId = accountId,
        canOpenTimestamp = canOpenTimestamp
      )
    }

    /**
     * Writes all eight fields in the order of RESPONSE_NAMES regardless of the order they were
     * read in, with a null property written as JSON null; the surrounding braces come from the
     * obj() wrapper, not from here.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.GiftBox,
    ) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("openedAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.openedAt)

      writer.name("createdAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)

      writer.name("point")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.point)

      writer.name("appId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.appId)

      writer.name("auid")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.auid)

      writer.name("accountId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountId)

      writer.name("canOpenTimestamp")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.canOpenTimestamp)
    }
  }

  /**
   * Adapter for the state object nested in Profile, holding auth, invalidated and the list of
   * GiftBox.
   */
  public object State :
      Adapter<OptInWalletTriggerMutation.State> {
    public val RESPONSE_NAMES: List<String> = listOf("auth", "invalidated", "giftBoxes")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OptInWalletTriggerMutation.State {
      var auth: String? = null
      var invalidated: Boolean? = null
      var giftBoxes: List<OptInWalletTriggerMutation.GiftBox?>? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> auth = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> invalidated = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          // Read from the outside in, the chain accepts a JSON null for the whole list, or else an
          // array whose entries may each be null or an object parsed by GiftBox; so [null,
          // {"point": 1}] yields a two-entry list whose first entry is null.
          2 -> giftBoxes = GiftBox.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Built even if no listed name was selected, so an empty object gives a State with all three
      // fields null.
      return OptInWalletTriggerMutation.State(
        auth = auth,
        invalidated = invalidated,
        giftBoxes = giftBoxes
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.State,
    ) {
      writer.name("auth")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.auth)

      writer.name("invalidated")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.invalidated)

      writer.name("giftBoxes")
      // The same chain as for reading, so a null list is written as JSON null and null entries
      // stay null inside the array.
      GiftBox.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.giftBoxes)
    }
  }

  /**
   * Adapter for Profile; state is its only nested object and is handed to the State adapter, while
   * the other four fields are scalars or untyped values.
   */
  public object Profile :
      Adapter<OptInWalletTriggerMutation.Profile> {
    public val RESPONSE_NAMES: List<String> = listOf("appToken", "appTokenExpire", "state", "connected", "createdAt")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OptInWalletTriggerMutation.Profile {
      var appToken: String? = null
      var appTokenExpire: Any? = null
      var state: OptInWalletTriggerMutation.State? = null
      var connected: String? = null
      var createdAt: Any? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> appToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> appTokenExpire = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // The qualified name reaches the State adapter object of this file, not the State model
          // class; obj() opens and closes the nested JSON object, and nullable() turns a JSON null
          // into a null state.
          2 -> state = OptInWalletTriggerMutation_ResponseAdapter.State.obj().nullable().fromJson(reader, customScalarAdapters)
          3 -> connected = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.Profile(
        appToken = appToken,
        appTokenExpire = appTokenExpire,
        state = state,
        connected = connected,
        createdAt = createdAt
      )
    }

    /**
     * Five fields in fixed order; state is written as JSON null or as a nested object by the same
     * adapter chain used when reading.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.Profile,
    ) {
      writer.name("appToken")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.appToken)

      writer.name("appTokenExpire")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.appTokenExpire)

      writer.name("state")
      OptInWalletTriggerMutation_ResponseAdapter.State.obj().nullable().toJson(writer, customScalarAdapters, value.state)

      writer.name("connected")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.connected)

      writer.name("createdAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)
    }
  }

  /**
   * Same eight fields and the same reading and writing steps as GiftBox, but builds GiftBox1, the
   * type held in Account.giftBoxes.
   */
  public object GiftBox1 :
      Adapter<OptInWalletTriggerMutation.GiftBox1> {
    /**
     * Has to stay index-aligned with the branches below, just as in GiftBox.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "openedAt", "createdAt", "point", "appId", "auid", "accountId", "canOpenTimestamp")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        OptInWalletTriggerMutation.GiftBox1 {
      var id: String? = null
      var openedAt: Any? = null
      var createdAt: Any? = null
      var point: Int? = null
      var appId: String? = null
      var auid: String? = null
      var accountId: String? = null
      var canOpenTimestamp: Any? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> openedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> appId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> auid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> accountId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> canOpenTimestamp = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.GiftBox1(
        id = id,
        openedAt = openedAt,
        createdAt = createdAt,
        point = point,
        appId = appId,
        auid = auid,
        accountId = accountId,
        canOpenTimestamp = canOpenTimestamp
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.GiftBox1,
    ) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("openedAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.openedAt)

      writer.name("createdAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)

      writer.name("point")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.point)

      writer.name("appId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.appId)

      writer.name("auid")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.auid)

      writer.name("accountId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountId)

      writer.name("canOpenTimestamp")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.canOpenTimestamp)
    }
  }

  /**
   * Adapter for the account object. It has eight fields, and only giftBoxes is nested, going
   * through GiftBox1.
   */
  public object Account :
      Adapter<OptInWalletTriggerMutation.Account> {
    /**
     * Index 7 is giftBoxes; the other names go to the string, untyped or int readers in branch
     * order.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "userName", "email", "profileImage", "wallet", "createdAt", "point", "giftBoxes")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        OptInWalletTriggerMutation.Account {
      var id: String? = null
      var userName: String? = null
      var email: String? = null
      var profileImage: String? = null
      var wallet: String? = null
      var createdAt: Any? = null
      var point: Int? = null
      var giftBoxes: List<OptInWalletTriggerMutation.GiftBox1?>? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> userName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> email = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> profileImage = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> wallet = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          6 -> point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // Uses GiftBox1 rather than GiftBox, so Account and State each get their own gift box
          // type even though both adapters read the same field names.
          7 -> giftBoxes = GiftBox1.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.Account(
        id = id,
        userName = userName,
        email = email,
        profileImage = profileImage,
        wallet = wallet,
        createdAt = createdAt,
        point = point,
        giftBoxes = giftBoxes
      )
    }

    /**
     * Writes the account fields in list order; giftBoxes is written as null, or as an array in
     * which null entries are kept.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.Account,
    ) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)

      writer.name("userName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.userName)

      writer.name("email")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.email)

      writer.name("profileImage")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.profileImage)

      writer.name("wallet")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.wallet)

      writer.name("createdAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)

      writer.name("point")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.point)

      writer.name("giftBoxes")
      GiftBox1.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.giftBoxes)
    }
  }

  /**
   * Adapter for the object under the mutation field, pairing a Profile and an Account; each may be
   * null independently of the other.
   */
  public object OptInWalletTrigger :
      Adapter<OptInWalletTriggerMutation.OptInWalletTrigger> {
    public val RESPONSE_NAMES: List<String> = listOf("profile", "account")

    /**
     * If neither index is returned before the loop ends, both fields stay null and the object is
     * still built.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        OptInWalletTriggerMutation.OptInWalletTrigger {
      var profile: OptInWalletTriggerMutation.Profile? = null
      var account: OptInWalletTriggerMutation.Account? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Each branch hands the whole nested object, braces included, to the matching adapter
          // through obj(), and nullable() lets a JSON null through as null.
          0 -> profile = OptInWalletTriggerMutation_ResponseAdapter.Profile.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> account = OptInWalletTriggerMutation_ResponseAdapter.Account.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.OptInWalletTrigger(
        profile = profile,
        account = account
      )
    }

    /**
     * Writes profile before account; each becomes a nested object or JSON null.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.OptInWalletTrigger,
    ) {
      writer.name("profile")
      OptInWalletTriggerMutation_ResponseAdapter.Profile.obj().nullable().toJson(writer, customScalarAdapters, value.profile)

      writer.name("account")
      OptInWalletTriggerMutation_ResponseAdapter.Account.obj().nullable().toJson(writer, customScalarAdapters, value.account)
    }
  }

  /**
   * Root adapter for the mutation's data: a single optInWalletTrigger field, through which every
   * other adapter here is reached.
   */
  public object Data :
      Adapter<OptInWalletTriggerMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("optInWalletTrigger")

    /**
     * When optInWalletTrigger is null or absent in the JSON, Data is still built, with a null
     * field, rather than failing.
     */
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        OptInWalletTriggerMutation.Data {
      var optInWalletTrigger: OptInWalletTriggerMutation.OptInWalletTrigger? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> optInWalletTrigger = OptInWalletTriggerMutation_ResponseAdapter.OptInWalletTrigger.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return OptInWalletTriggerMutation.Data(
        optInWalletTrigger = optInWalletTrigger
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: OptInWalletTriggerMutation.Data,
    ) {
      writer.name("optInWalletTrigger")
      // Writing the root recurses through OptInWalletTrigger, Profile, State, Account and both
      // gift box adapters, so the output mirrors the nesting that fromJson reads.
      OptInWalletTriggerMutation_ResponseAdapter.OptInWalletTrigger.obj().nullable().toJson(writer, customScalarAdapters, value.optInWalletTrigger)
    }
  }
}
