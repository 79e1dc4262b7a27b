/*
 * Converts the initializeApp mutation's JSON response into InitializeAppMutation model objects and
 * back, with one adapter object per level of nesting. Data holds InitializeApp, which holds a
 * Profile and an Account; Profile holds a State, and State and Account each hold a list of gift
 * boxes, read by GiftBox and GiftBox1 respectively. Each fromJson starts every field as null and
 * fills a field when selectName matches its key in RESPONSE_NAMES, then builds the model after the
 * loop, so keys missing from the JSON leave their fields null. Each toJson writes every field by
 * name in list order, nulls included. Nested objects go through obj() and nullable() wrappers,
 * while scalar fields use the library's nullable scalar adapters directly.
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
import io.adrop.adrop_ads.graphql.InitializeAppMutation

public object InitializeAppMutation_ResponseAdapter {

  public object Data : Adapter<InitializeAppMutation.Data> {
    /**
     * A name's position in this list is the index selectName returns, so the when branches below
     * must stay in the same order; reordering names without the branches would put values into the
     * wrong fields.
     */
    public val RESPONSE_NAMES: List<String> = listOf("initializeApp")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.Data {
      var _initializeApp: InitializeAppMutation.InitializeApp? = null

      // Keys may arrive in any order; the loop keeps matching until selectName yields an index
      // with no branch, which ends it. A key seen twice overwrites the earlier value.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() reads the nested JSON object for InitializeApp, and nullable() turns a JSON null
          // into a null field without calling InitializeApp.fromJson.
          0 -> _initializeApp = InitializeApp.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // If initializeApp never appeared, Data is still built, with initializeApp set to null,
      // rather than failing.
      return InitializeAppMutation.Data(
          initializeApp = _initializeApp
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.Data
    ) {
      // No beginObject or endObject is called here, so the key and its value go into whatever
      // object the writer currently has open.
      writer.name("initializeApp")
      InitializeApp.obj().nullable().toJson(writer, customScalarAdapters, value.initializeApp)
    }
  }

  public object InitializeApp : Adapter<InitializeAppMutation.InitializeApp> {
    /**
     * Index 0 is profile and 1 is account, matching the two when branches below.
     */
    public val RESPONSE_NAMES: List<String> = listOf("profile", "account")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.InitializeApp {
      var _profile: InitializeAppMutation.Profile? = null
      var _account: InitializeAppMutation.Account? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _profile = Profile.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> _account = Account.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Either part may be null on its own; for example, a response with only an account key
      // yields profile = null.
      return InitializeAppMutation.InitializeApp(
          profile = _profile,
          account = _account
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.InitializeApp
    ) {
      // Both keys are always written, and a null profile or account is written as JSON null.
      writer.name("profile")
      Profile.obj().nullable().toJson(writer, customScalarAdapters, value.profile)

      writer.name("account")
      Account.obj().nullable().toJson(writer, customScalarAdapters, value.account)
    }
  }

  public object Profile : Adapter<InitializeAppMutation.Profile> {
    /**
     * Five names with indexes 0 to 4; for example, a createdAt key yields 4 and is read by
     * NullableAnyAdapter.
     */
    public val RESPONSE_NAMES: List<String> = listOf("appToken", "appTokenExpire", "state",
        "connected", "createdAt")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.Profile {
      var _appToken: String? = null
      // Typed Any because NullableAnyAdapter returns the JSON value as it comes, without
      // converting it to a date or number type.
      var _appTokenExpire: Any? = null
      var _state: InitializeAppMutation.State? = null
      var _connected: String? = null
      var _createdAt: Any? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _appToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _appTokenExpire = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // state is a nested object, so it needs obj(), unlike the scalar fields around it.
          2 -> _state = State.obj().nullable().fromJson(reader, customScalarAdapters)
          3 -> _connected = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return InitializeAppMutation.Profile(
          appToken = _appToken,
          appTokenExpire = _appTokenExpire,
          state = _state,
          connected = _connected,
          createdAt = _createdAt
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.Profile
    ) {
      // Keys are written in RESPONSE_NAMES order, and when this output is read back by fromJson
      // each key lands on the same index again.
      writer.name("appToken")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.appToken)

      writer.name("appTokenExpire")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.appTokenExpire)

      writer.name("state")
      State.obj().nullable().toJson(writer, customScalarAdapters, value.state)

      writer.name("connected")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.connected)

      writer.name("createdAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)
    }
  }

  public object State : Adapter<InitializeAppMutation.State> {
    /**
     * auth is read as a string, invalidated as a boolean and giftBoxes as a list of GiftBox
     * objects, at indexes 0, 1 and 2.
     */
    public val RESPONSE_NAMES: List<String> = listOf("auth", "invalidated", "giftBoxes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.State {
      var _auth: String? = null
      var _invalidated: Boolean? = null
      var _giftBoxes: List<InitializeAppMutation.GiftBox?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _auth = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _invalidated = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          // Reads a nullable JSON array whose elements are each a nullable object: list() handles
          // the array, the inner nullable() allows null entries such as [{...}, null], and the
          // outer nullable() allows the whole field to be null.
          2 -> _giftBoxes = GiftBox.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // A state with no giftBoxes key gets giftBoxes = null, which is distinct from an empty list
      // sent as [].
      return InitializeAppMutation.State(
          auth = _auth,
          invalidated = _invalidated,
          giftBoxes = _giftBoxes
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.State
    ) {
      writer.name("auth")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.auth)

      writer.name("invalidated")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.invalidated)

      writer.name("giftBoxes")
      // Uses the same wrapper chain as fromJson, so a null list and null entries are written back
      // as JSON null.
      GiftBox.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.giftBoxes)
    }
  }

  public object Account : Adapter<InitializeAppMutation.Account> {
    /**
     * Eight names with indexes 0 to 7; point at 6 is the only Int field, and giftBoxes at 7 is
     * read with GiftBox1 rather than GiftBox.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "userName", "email", "profileImage",
        "wallet", "createdAt", "point", "giftBoxes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.Account {
      var _id: String? = null
      var _userName: String? = null
      var _email: String? = null
      var _profileImage: String? = null
      var _wallet: String? = null
      var _createdAt: Any? = null
      var _point: Int? = null
      var _giftBoxes: List<InitializeAppMutation.GiftBox1?>? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _userName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _email = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _profileImage = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _wallet = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // point is the only numeric field of Account, so it goes through NullableIntAdapter
          // instead of the string adapter.
          6 -> _point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          // Account's gift boxes are built as GiftBox1 values, a different model type from the
          // GiftBox list in State, even though both adapters read the same keys.
          7 -> _giftBoxes = GiftBox1.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      // Every field may be null; only the keys actually present in the JSON are set.
      return InitializeAppMutation.Account(
          id = _id,
          userName = _userName,
          email = _email,
          profileImage = _profileImage,
          wallet = _wallet,
          createdAt = _createdAt,
          point = _point,
          giftBoxes = _giftBoxes
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.Account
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
   * Reads the entries of State.giftBoxes. GiftBox1 below has the same eight keys and branches but
   * builds InitializeAppMutation.GiftBox1 for Account.giftBoxes, so a change to one gift-box shape
   * must be made in both.
   */
  public object GiftBox : Adapter<InitializeAppMutation.GiftBox> {
    public val RESPONSE_NAMES: List<String> = listOf("id", "openedAt", "createdAt", "point",
        "appId", "auid", "accountId", "canOpenTimestamp")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.GiftBox {
      var _id: String? = null
      // openedAt, createdAt and canOpenTimestamp are read as untyped values, so callers get
      // whatever JSON value the server sent for them.
      var _openedAt: Any? = null
      var _createdAt: Any? = null
      var _point: Int? = null
      var _appId: String? = null
      var _auid: String? = null
      var _accountId: String? = null
      var _canOpenTimestamp: Any? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _openedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> _createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          // point is index 3 here, not 6 as in Account, because each adapter indexes its own
          // RESPONSE_NAMES.
          3 -> _point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _appId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _auid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _accountId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _canOpenTimestamp = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Missing keys leave their fields null; for example, a gift box sent as {"id":"x"} gets
      // every other field null.
      return InitializeAppMutation.GiftBox(
          id = _id,
          openedAt = _openedAt,
          createdAt = _createdAt,
          point = _point,
          appId = _appId,
          auid = _auid,
          accountId = _accountId,
          canOpenTimestamp = _canOpenTimestamp
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.GiftBox
    ) {
      // Writes all eight keys in list order, even those whose values are null.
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
   * The same parsing as GiftBox, kept separate because Account.giftBoxes is typed as a list of
   * InitializeAppMutation.GiftBox1.
   */
  public object GiftBox1 : Adapter<InitializeAppMutation.GiftBox1> {
    public val RESPONSE_NAMES: List<String> = listOf("id", "openedAt", "createdAt", "point",
        "appId", "auid", "accountId", "canOpenTimestamp")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        InitializeAppMutation.GiftBox1 {
      var _id: String? = null
      var _openedAt: Any? = null
      var _createdAt: Any? = null
      var _point: Int? = null
      var _appId: String? = null
      var _auid: String? = null
      var _accountId: String? = null
      var _canOpenTimestamp: Any? = null

      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _openedAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          2 -> _createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          3 -> _point = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _appId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _auid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _accountId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _canOpenTimestamp = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // As in GiftBox, any key absent from the JSON leaves its field null in the built GiftBox1.
      return InitializeAppMutation.GiftBox1(
          id = _id,
          openedAt = _openedAt,
          createdAt = _createdAt,
          point = _point,
          appId = _appId,
          auid = _auid,
          accountId = _accountId,
          canOpenTimestamp = _canOpenTimestamp
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: InitializeAppMutation.GiftBox1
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
      // canOpenTimestamp is written through NullableAnyAdapter, just as it was read, so its
      // untyped value goes back out unchanged.
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.canOpenTimestamp)
    }
  }
}
