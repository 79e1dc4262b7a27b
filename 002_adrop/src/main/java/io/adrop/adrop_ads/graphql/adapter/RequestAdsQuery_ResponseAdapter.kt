/*
 * Converts the JSON response of the ads query into RequestAdsQuery model objects and back, with
 * one adapter object per response type. Data reads the top-level "requestAds" array and hands each
 * element to RequestAd, which in turn delegates its nested "profile", "extra", "creativeSize" and
 * "popupOptions" values to the Profile, Extra, CreativeSize and PopupOptions adapters. Each
 * fromJson collects values into local variables and builds the model only after the loop ends.
 * Each toJson writes the same field names back in a fixed order.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.RequestAdsQuery

/**
 * Groups the adapters under one namespace; the nested objects hold no mutable state, since all
 * parsing state lives in locals of each fromJson call.
 */
object RequestAdsQuery_ResponseAdapter {
  /**
   * Reads and writes the root object, whose only known field is "requestAds".
   */
  object Data: Adapter<RequestAdsQuery.Data> {
    /**
     * If "requestAds" is absent, the local stays null and Data is built with requestAds = null
     * rather than failing.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.Data {
      var _requestAds: List<RequestAdsQuery.RequestAd?>? = null
      while(true) {
        // selectName yields the position of the current field name within RESPONSE_NAMES; any
        // other result, such as reaching the end of the object, ends the loop.
        when (reader.selectName(RESPONSE_NAMES)) {
          // The chain is read from the inside out: obj() parses one RequestAd object, nullable()
          // lets an element be JSON null, list() reads an array of them, and the outer nullable()
          // lets the whole array be null. For example, [null, {"id":"a"}] gives a list of two
          // entries, null and a RequestAd with id "a" and every other field null.
          0 -> _requestAds = RequestAd.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the field appears twice, the last value read is the one kept, because each read
      // overwrites the local.
      return RequestAdsQuery.Data(
        requestAds = _requestAds
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.Data) {
      writer.name("requestAds")
      // Uses the same adapter chain as fromJson, so a null list is written as JSON null and null
      // entries inside it as null elements.
      RequestAd.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.requestAds)
    }

    /**
     * The order of these names sets the indices matched in fromJson, so a name must never be moved
     * or inserted without renumbering the when branches to match.
     */
    val RESPONSE_NAMES: List<String> = listOf("requestAds")
  }

  /**
   * Maps a single ad entry, the only type here with a non-nullable field (id).
   */
  object RequestAd: Adapter<RequestAdsQuery.RequestAd> {
    /**
     * Every local starts as null, so any field missing from the JSON simply stays null in the
     * result; only id is checked afterwards.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.RequestAd {
      var _id: String? = null
      var _format: Int? = null
      var _creative: String? = null
      var _icon: String? = null
      var _cover: String? = null
      var _advertiser: String? = null
      var _advertiserURL: String? = null
      var _body: String? = null
      var _headline: String? = null
      var _callToAction: String? = null
      var _destinationURL: String? = null
      var _profile: RequestAdsQuery.Profile? = null
      var _extra: List<RequestAdsQuery.Extra?>? = null
      var _asset: String? = null
      var _creativeSize: RequestAdsQuery.CreativeSize? = null
      var _campaignStartTime: Any? = null
      var _campaignEndTime: Any? = null
      var _splashCloseTime: Int? = null
      var _popupOptions: RequestAdsQuery.PopupOptions? = null
      var _cpId: String? = null
      var _browserTarget: Int? = null
      var _limit: Int? = null
      var _type: String? = null
      while(true) {
        // Index n matches RESPONSE_NAMES[n]; for example "creativeSize" sits at position 14, so
        // its value is read by branch 14 with the CreativeSize adapter.
        when (reader.selectName(RESPONSE_NAMES)) {
          // StringAdapter is the non-null string adapter, so a JSON null here is not accepted the
          // way the NullableStringAdapter fields accept it.
          0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          2 -> _creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> _icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          4 -> _cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          5 -> _advertiser = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          6 -> _advertiserURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          7 -> _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          8 -> _headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          9 -> _callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          10 -> _destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          11 -> _profile = Profile.obj().nullable().fromJson(reader, customScalarAdapters)
          12 -> _extra = Extra.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
          13 -> _asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          14 -> _creativeSize =
              CreativeSize.obj().nullable().fromJson(reader, customScalarAdapters)
          // NullableAnyAdapter keeps whatever JSON value arrives, whether number, string, object
          // or array, so callers receive these two times as untyped Any? values.
          15 -> _campaignStartTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          16 -> _campaignEndTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          17 -> _splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          18 -> _popupOptions =
              PopupOptions.obj().nullable().fromJson(reader, customScalarAdapters)
          19 -> _cpId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          20 -> _browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          21 -> _limit = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          22 -> _type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! throws a NullPointerException when the response had no "id" field, which makes id
      // the one field that must be present for an ad to parse.
      return RequestAdsQuery.RequestAd(
        id = _id!!,
        format = _format,
        creative = _creative,
        icon = _icon,
        cover = _cover,
        advertiser = _advertiser,
        advertiserURL = _advertiserURL,
        body = _body,
        headline = _headline,
        callToAction = _callToAction,
        destinationURL = _destinationURL,
        profile = _profile,
        extra = _extra,
        asset = _asset,
        creativeSize = _creativeSize,
        campaignStartTime = _campaignStartTime,
        campaignEndTime = _campaignEndTime,
        splashCloseTime = _splashCloseTime,
        popupOptions = _popupOptions,
        cpId = _cpId,
        browserTarget = _browserTarget,
        limit = _limit,
        type = _type
      )
    }

    /**
     * Writes all 23 fields, including those whose value is null, so the output always carries
     * every key that RESPONSE_NAMES lists.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.RequestAd) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("format")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
      writer.name("creative")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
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
      writer.name("profile")
      // Nested objects go through obj(), which supplies the surrounding object braces that this
      // method's own field writes do not emit.
      Profile.obj().nullable().toJson(writer, customScalarAdapters, value.profile)
      writer.name("extra")
      Extra.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.extra)
      writer.name("asset")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
      writer.name("creativeSize")
      CreativeSize.obj().nullable().toJson(writer, customScalarAdapters, value.creativeSize)
      writer.name("campaignStartTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignStartTime)
      writer.name("campaignEndTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignEndTime)
      writer.name("splashCloseTime")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.splashCloseTime)
      writer.name("popupOptions")
      PopupOptions.obj().nullable().toJson(writer, customScalarAdapters, value.popupOptions)
      writer.name("cpId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cpId)
      writer.name("browserTarget")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
      writer.name("limit")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.limit)
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
    }

    /**
     * There are 23 names, indices 0 to 22, which must line up one to one with the branches of the
     * when in fromJson.
     */
    val RESPONSE_NAMES: List<String> = listOf("id", "format", "creative", "icon", "cover", "advertiser", "advertiserURL", "body", "headline", "callToAction", "destinationURL", "profile", "extra", "asset", "creativeSize", "campaignStartTime", "campaignEndTime", "splashCloseTime", "popupOptions", "cpId", "browserTarget", "limit", "type")
  }

  /**
   * Reads and writes the advertiser profile block; all three fields are optional strings.
   */
  object Profile: Adapter<RequestAdsQuery.Profile> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.Profile {
      var _displayLogo: String? = null
      var _displayName: String? = null
      var _link: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _displayLogo = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _link = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // An empty JSON object gives a Profile with all three fields null.
      return RequestAdsQuery.Profile(
        displayLogo = _displayLogo,
        displayName = _displayName,
        link = _link
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.Profile) {
      writer.name("displayLogo")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)
      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)
      writer.name("link")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.link)
    }

    val RESPONSE_NAMES: List<String> = listOf("displayLogo", "displayName", "link")
  }

  /**
   * Handles one element of the "extra" array; both id and text are optional here, unlike the id of
   * RequestAd.
   */
  object Extra: Adapter<RequestAdsQuery.Extra> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.Extra {
      var _id: String? = null
      var _text: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If a duplicate "id" key appears, the later value wins, as with the other adapters.
      return RequestAdsQuery.Extra(
        id = _id,
        text = _text
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.Extra) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("text")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }

    val RESPONSE_NAMES: List<String> = listOf("id", "text")
  }

  /**
   * Reads the creative's dimensions as doubles from the short keys "w" and "h".
   */
  object CreativeSize: Adapter<RequestAdsQuery.CreativeSize> {
    /**
     * The locals are named _width and _height, but the JSON keys they match are "w" and "h", given
     * by RESPONSE_NAMES below.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.CreativeSize {
      var _width: Double? = null
      var _height: Double? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // NullableDoubleAdapter reads the value as a double, so a JSON number such as 320 ends
          // up as 320.0.
          0 -> _width = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          1 -> _height = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The model fields are w and h, so the values read under "w" and "h" are stored under those
      // same short names.
      return RequestAdsQuery.CreativeSize(
        w = _width,
        h = _height
      )
    }

    /**
     * Writes the keys "w" and "h", the same names fromJson accepts, so a value written here reads
     * back unchanged.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.CreativeSize) {
      writer.name("w")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
      writer.name("h")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }

    /**
     * Index 0 is "w" and index 1 is "h", matching the two branches in fromJson.
     */
    val RESPONSE_NAMES: List<String> = listOf("w", "h")
  }

  /**
   * Reads and writes the popup display settings, a mix of optional ints, one string and three
   * optional booleans.
   */
  object PopupOptions: Adapter<RequestAdsQuery.PopupOptions> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.PopupOptions {
      // Each local stays null when its key is missing, so an absent boolean arrives as null rather
      // than false.
      var _type: Int? = null
      var _template: String? = null
      var _closeButtonPosition: Int? = null
      var _useHideForToday: Boolean? = null
      var _useHideThisAdForToday: Boolean? = null
      var _useDimTapToClose: Boolean? = null
      var _backgroundDimOpacity: Int? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _type = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          1 -> _template = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> _closeButtonPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          3 -> _useHideForToday = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          4 -> _useHideThisAdForToday =
              NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          5 -> _useDimTapToClose = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          6 -> _backgroundDimOpacity = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Built only after the loop ends, so fields may appear in the JSON in any order.
      return RequestAdsQuery.PopupOptions(
        type = _type,
        template = _template,
        closeButtonPosition = _closeButtonPosition,
        useHideForToday = _useHideForToday,
        useHideThisAdForToday = _useHideThisAdForToday,
        useDimTapToClose = _useDimTapToClose,
        backgroundDimOpacity = _backgroundDimOpacity
      )
    }

    /**
     * Writes the seven fields in the same order as RESPONSE_NAMES, with nulls written as JSON
     * null.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.PopupOptions) {
      writer.name("type")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("template")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.template)
      writer.name("closeButtonPosition")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.closeButtonPosition)
      writer.name("useHideForToday")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useHideForToday)
      writer.name("useHideThisAdForToday")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters,
          value.useHideThisAdForToday)
      writer.name("useDimTapToClose")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useDimTapToClose)
      writer.name("backgroundDimOpacity")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.backgroundDimOpacity)
    }

    /**
     * Seven names, indices 0 to 6, one for each branch of the when in fromJson.
     */
    val RESPONSE_NAMES: List<String> = listOf("type", "template", "closeButtonPosition", "useHideForToday", "useHideThisAdForToday", "useDimTapToClose", "backgroundDimOpacity")
  }
}
