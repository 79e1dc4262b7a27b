/*
 * Converts the JSON of the requestAd GraphQL response into RequestAdQuery's nested data classes,
 * and back again. Data reads the single requestAd field and hands that object to RequestAd, which
 * passes its profile, extra and creativeSize objects to Profile, Extra and CreativeSize. Each
 * fromJson keeps one local var per field and fills it as reader.selectName matches names from its
 * RESPONSE_NAMES list, then builds the result once the loop ends. Each toJson writes every field
 * name followed by its value, in a fixed order. None of the adapter objects keeps mutable state
 * between calls.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.RequestAdQuery

/**
 * @suppress
 */
public object RequestAdQuery_ResponseAdapter {
  /**
   * @suppress
   */
  public object Data : Adapter<RequestAdQuery.Data> {
    /**
     * The position of each name is the index that selectName returns and that the when branches
     * below match on, so the list order and the branch numbers must change together.
     */
    public val RESPONSE_NAMES: List<String> = listOf("requestAd")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): RequestAdQuery.Data {
      // Stays null if the key is absent or its value is JSON null, which gives a Data whose
      // requestAd is null.
      var _requestAd: RequestAdQuery.RequestAd? = null
      while (true) {
        // Index 0 is requestAd. Any other result ends the loop, and the object is built from
        // whatever was read up to that point.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps RequestAd so the nested JSON object is opened and closed around its
          // fromJson, and nullable() lets a JSON null produce null without calling into RequestAd.
          0 -> _requestAd =
              RequestAd.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdQuery.Data(
        requestAd = _requestAd
      )
    }

    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQuery.Data) {
      // There is no beginObject here, because the surrounding braces are written by the caller or
      // an obj() wrapper, so this method only emits name-value pairs.
      writer.name("requestAd")
      RequestAd.obj().nullable().toJson(writer, customScalarAdapters,
          value.requestAd)
    }
  }

  /**
   * @suppress
   */
  public object RequestAd : Adapter<RequestAdQuery.RequestAd> {
    /**
     * These are 21 names, and the index of each must equal its branch number in fromJson; for
     * example "creativeTag" is 13 and "cpId" is 19. Inserting a name shifts every later index.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "creative", "action", "format", "icon",
        "cover", "advertiser", "advertiserURL", "body", "headline", "callToAction", "destinationURL",
        "accountTag", "creativeTag", "profile", "extra", "asset", "splashCloseTime", "creativeSize",
        "cpId", "browserTarget")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): RequestAdQuery.RequestAd {
      // _id is the only field required when the object is built; every other var may stay null
      // when its key is missing.
      var _id: String? = null
      var _creative: String? = null
      var _action: Int? = null
      var _format: Int? = null
      var _icon: String? = null
      var _cover: String? = null
      var _advertiser: String? = null
      var _advertiserURL: String? = null
      var _body: String? = null
      var _headline: String? = null
      var _callToAction: String? = null
      var _destinationURL: String? = null
      var _accountTag: String? = null
      var _creativeTag: String? = null
      var _profile: RequestAdQuery.Profile? = null
      var _extra: List<RequestAdQuery.Extra?>? = null
      var _asset: String? = null
      var _splashCloseTime: Int? = null
      var _creativeSize: RequestAdQuery.CreativeSize? = null
      var _cpId: String? = null
      var _browserTarget: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // id uses the non-null StringAdapter, while every other string field in this object uses
          // NullableStringAdapter.
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // action, format, splashCloseTime and browserTarget are all read as nullable Ints.
          2 -> _action = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          4 -> _icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _advertiser = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _advertiserURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          8 -> _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> _headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> _callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> _destinationURL =
              NullableStringAdapter.fromJson(reader, customScalarAdapters)
          12 -> _accountTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          13 -> _creativeTag = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // A repeated key is read again and overwrites the earlier value, because each branch
          // only assigns its var.
          14 -> _profile = Profile.obj().nullable().fromJson(reader,
              customScalarAdapters)
          // There are two layers of nullability: the whole list may be null, and so may each
          // element. For "extra": [null, {"id":"a"}] the result is a two-item list whose first
          // item is null and whose second is Extra(id = "a", text = null).
          15 -> _extra = Extra.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          16 -> _asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          17 -> _splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          18 -> _creativeSize = CreativeSize.obj().nullable().fromJson(reader,
              customScalarAdapters)
          19 -> _cpId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          20 -> _browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Construction happens only after the loop exits, so the fields may appear in any order in
      // the JSON.
      return RequestAdQuery.RequestAd(
        id = _id!!,
        creative = _creative,
        action = _action,
        format = _format,
        icon = _icon,
        cover = _cover,
        advertiser = _advertiser,
        advertiserURL = _advertiserURL,
        body = _body,
        headline = _headline,
        callToAction = _callToAction,
        destinationURL = _destinationURL,
        accountTag = _accountTag,
        creativeTag = _creativeTag,
        profile = _profile,
        extra = _extra,
        asset = _asset,
        splashCloseTime = _splashCloseTime,
        creativeSize = _creativeSize,
        cpId = _cpId,
        browserTarget = _browserTarget
      )
    }

    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQuery.RequestAd) {
      // Writes all 21 fields in RESPONSE_NAMES order, null ones included, so the output always
      // carries every key. fromJson can read it back because it matches by name, not by position.
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("creative")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
      writer.name("action")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.action)
      writer.name("format")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
      writer.name("icon")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.icon)
      writer.name("cover")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cover)
      writer.name("advertiser")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiser)
      writer.name("advertiserURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.advertiserURL)
      writer.name("body")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.body)
      writer.name("headline")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.headline)
      writer.name("callToAction")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
      writer.name("destinationURL")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
      writer.name("accountTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.accountTag)
      writer.name("creativeTag")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creativeTag)
      writer.name("profile")
      Profile.obj().nullable().toJson(writer, customScalarAdapters, value.profile)
      writer.name("extra")
      // Mirrors the read path: a null list is written as null, and a null element inside the list
      // is written as a null entry.
      Extra.obj().nullable().list().nullable().toJson(writer,
          customScalarAdapters, value.extra)
      writer.name("asset")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
      writer.name("splashCloseTime")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)
      writer.name("creativeSize")
      CreativeSize.obj().nullable().toJson(writer, customScalarAdapters,
          value.creativeSize)
      writer.name("cpId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cpId)
      writer.name("browserTarget")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
    }
  }

  /**
   * @suppress
   */
  public object Profile : Adapter<RequestAdQuery.Profile> {
    /**
     * Every Profile field is optional, so an empty JSON object {} yields a Profile with all three
     * values null.
     */
    public val RESPONSE_NAMES: List<String> = listOf("displayLogo", "displayName", "link")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): RequestAdQuery.Profile {
      var _displayLogo: String? = null
      var _displayName: String? = null
      var _link: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _displayLogo = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          1 -> _displayName = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          2 -> _link = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdQuery.Profile(
        displayLogo = _displayLogo,
        displayName = _displayName,
        link = _link
      )
    }

    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQuery.Profile) {
      writer.name("displayLogo")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)
      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)
      writer.name("link")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.link)
    }
  }

  /**
   * @suppress
   */
  public object Extra : Adapter<RequestAdQuery.Extra> {
    /**
     * Extra's own id is read as nullable, unlike the required id of RequestAd.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "text")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): RequestAdQuery.Extra {
      var _id: String? = null
      var _text: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdQuery.Extra(
        id = _id,
        text = _text
      )
    }

    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQuery.Extra) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("text")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  /**
   * @suppress
   */
  public object CreativeSize : Adapter<RequestAdQuery.CreativeSize> {
    /**
     * w and h are read as Doubles, so an integer in the JSON such as 320 ends up as 320.0.
     */
    public val RESPONSE_NAMES: List<String> = listOf("w", "h")

    public override fun fromJson(reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters): RequestAdQuery.CreativeSize {
      var _w: Double? = null
      var _h: Double? = null
      // Same loop shape as the other adapters: fields may arrive in any order, and any result
      // other than 0 or 1 stops reading.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _w = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _h = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdQuery.CreativeSize(
        w = _w,
        h = _h
      )
    }

    /**
     * Always writes w before h, whatever order they were read in, and writes both even when they
     * are null.
     */
    public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
        value: RequestAdQuery.CreativeSize) {
      writer.name("w")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
      writer.name("h")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }
  }
}
