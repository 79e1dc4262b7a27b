/*
 * Converts the ad-request query response between JSON and typed objects. Data.fromJson finds the
 * requestAd key and delegates to RequestAd.fromJson. That method in turn passes the nested
 * profile, extra and creativeSize values to the Profile, Extra and CreativeSize adapters, each
 * wrapped with obj() for the object braces and nullable() for JSON null. Every adapter parses the
 * same way: selectName maps a key to its index in RESPONSE_NAMES, the value goes into a local and
 * the result is built after the loop. toJson walks the same tree back out, writing keys in list
 * order.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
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

@Suppress("UNCHECKED_CAST", "DuplicatedCode", "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object RequestAdQuery_ResponseAdapter {
  /**
   * CreativeSize implementation
   */
  public object CreativeSize : Adapter<RequestAdQuery.CreativeSize> {
    /**
     * Index 0 fills _w and index 1 fills _h, so this order must match the when branches below;
     * both are read as nullable doubles, so either may be absent or null.
     */
    public val RESPONSE_NAMES: List<String> = listOf("w", "h")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.CreativeSize {
      var _w: Double? = null
      var _h: Double? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            _w = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          }
          1 -> {
            _h = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // No field is required here, so an empty object {} gives CreativeSize(w = null, h = null)
      // rather than an error.
      return RequestAdQuery.CreativeSize(
        w = _w,
        h = _h,
      )
    }

    /**
     * Emits w then h as name/value pairs only; the obj() wrapper used by RequestAd writes the
     * surrounding braces.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAdQuery.CreativeSize,
    ) {
      writer.name("w")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
      writer.name("h")
      NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
    }
  }

  /**
   * Extra implementation
   */
  public object Extra : Adapter<RequestAdQuery.Extra> {
    /**
     * Same index-to-branch contract as CreativeSize: index 0 is id and index 1 is text.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "text")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.Extra {
      var _id: String? = null
      var _text: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            _id = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          1 -> {
            _text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // Both fields are optional; unlike RequestAd.id, Extra.id is read with
      // NullableStringAdapter, so a null or missing id is accepted.
      return RequestAdQuery.Extra(
        id = _id,
        text = _text,
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAdQuery.Extra,
    ) {
      writer.name("id")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("text")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
    }
  }

  /**
   * Profile implementation
   */
  public object Profile : Adapter<RequestAdQuery.Profile> {
    /**
     * This order fixes branch numbers 0 to 2 in fromJson below.
     */
    public val RESPONSE_NAMES: List<String> = listOf("displayLogo", "displayName", "link")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.Profile {
      var _displayLogo: String? = null
      var _displayName: String? = null
      var _link: String? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            _displayLogo = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          1 -> {
            _displayName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          2 -> {
            _link = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // All three profile fields are optional, so a partial profile object still parses.
      return RequestAdQuery.Profile(
        displayLogo = _displayLogo,
        displayName = _displayName,
        link = _link,
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAdQuery.Profile,
    ) {
      writer.name("displayLogo")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayLogo)
      writer.name("displayName")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.displayName)
      writer.name("link")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.link)
    }
  }

  /**
   * Data implementation
   */
  public object Data : Adapter<RequestAdQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("requestAd")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.Data {
      var _requestAd: RequestAdQuery.RequestAd? = null
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            // requestAd may be missing or JSON null; either way Data.requestAd ends up null and no
            // exception is thrown, so a response without an ad still parses.
            _requestAd = RequestAd.obj().nullable().fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      return RequestAdQuery.Data(
        requestAd = _requestAd,
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAdQuery.Data,
    ) {
      writer.name("requestAd")
      RequestAd.obj().nullable().toJson(writer, customScalarAdapters, value.requestAd)
    }
  }

  /**
   * RequestAd implementation
   */
  public object RequestAd : Adapter<RequestAdQuery.RequestAd> {
    /**
     * Twenty names, indexed 0 to 19; each index is the number of the matching when branch in
     * fromJson, and toJson writes keys in this same order.
     */
    public val RESPONSE_NAMES: List<String> = listOf("id", "creative", "format", "icon", "cover",
        "advertiser", "advertiserURL", "body", "headline", "callToAction", "destinationURL",
        "profile", "extra", "asset", "creativeSize", "cpId", "browserTarget", "type",
        "campaignStartTime", "campaignEndTime")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RequestAdQuery.RequestAd {
      // One nullable local per key; each starts null, so a key absent from the JSON shows up as
      // null in the result.
      var _id: String? = null
      var _creative: String? = null
      var _format: Int? = null
      var _icon: String? = null
      var _cover: String? = null
      var _advertiser: String? = null
      var _advertiserURL: String? = null
      var _body: String? = null
      var _headline: String? = null
      var _callToAction: String? = null
      var _destinationURL: String? = null
      var _profile: RequestAdQuery.Profile? = null
      var _extra: List<RequestAdQuery.Extra?>? = null
      var _asset: String? = null
      var _creativeSize: RequestAdQuery.CreativeSize? = null
      var _cpId: String? = null
      var _browserTarget: Int? = null
      var _type: String? = null
      var _campaignStartTime: Any? = null
      var _campaignEndTime: Any? = null
      // Runs until selectName returns an index outside 0 to 19, which the else branch turns into a
      // break; a repeated key overwrites the earlier value.
      loop@ while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> {
            // id is the only field read with the non-null StringAdapter, so a JSON null is not
            // accepted here, and a missing key is caught by the !! below.
            _id = StringAdapter.fromJson(reader, customScalarAdapters)
          }
          1 -> {
            _creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          2 -> {
            _format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          }
          3 -> {
            _icon = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          4 -> {
            _cover = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          5 -> {
            _advertiser = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          6 -> {
            _advertiserURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          7 -> {
            _body = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          8 -> {
            _headline = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          9 -> {
            _callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          10 -> {
            _destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          11 -> {
            // obj() opens and closes the nested object around Profile.fromJson, and nullable()
            // turns a JSON null into a null profile.
            _profile = Profile.obj().nullable().fromJson(reader, customScalarAdapters)
          }
          12 -> {
            // Two layers of nullability: the outer nullable() lets the whole field be null, list()
            // reads a JSON array, and the inner nullable() lets each element be null; for example
            // [null, {"id":"a"}] yields a two-element list whose first entry is null and whose
            // second is Extra(id = "a", text = null).
            _extra = Extra.obj().nullable().list().nullable().fromJson(reader,
                customScalarAdapters)
          }
          13 -> {
            _asset = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          14 -> {
            // creativeSize uses the same obj().nullable() wrapping as profile, so a missing or
            // null size leaves _creativeSize null.
            _creativeSize = CreativeSize.obj().nullable().fromJson(reader,
                customScalarAdapters)
          }
          15 -> {
            _cpId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          16 -> {
            _browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          }
          17 -> {
            _type = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          }
          18 -> {
            // Both campaign times go through NullableAnyAdapter, which keeps whatever JSON value
            // arrives untyped; no conversion to a time value happens in this adapter.
            _campaignStartTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          }
          19 -> {
            _campaignEndTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          }
          else -> break@loop
        }
      }
      // Only id is forced with !!; a response without an id throws NullPointerException here,
      // while all nineteen other fields may be null.
      return RequestAdQuery.RequestAd(
        id = _id!!,
        creative = _creative,
        format = _format,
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
        cpId = _cpId,
        browserTarget = _browserTarget,
        type = _type,
        campaignStartTime = _campaignStartTime,
        campaignEndTime = _campaignEndTime,
      )
    }

    /**
     * Writes every field, nulls included, in RESPONSE_NAMES order; the wrapper chains on profile,
     * extra and creativeSize mirror those in fromJson, so the written JSON has the shape fromJson
     * expects.
     */
    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RequestAdQuery.RequestAd,
    ) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("creative")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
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
      writer.name("profile")
      Profile.obj().nullable().toJson(writer, customScalarAdapters, value.profile)
      writer.name("extra")
      // The chain matches the one in fromJson exactly: a null value.extra is written as JSON null,
      // and null list elements become null array entries.
      Extra.obj().nullable().list().nullable().toJson(writer, customScalarAdapters,
          value.extra)
      writer.name("asset")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.asset)
      writer.name("creativeSize")
      CreativeSize.obj().nullable().toJson(writer, customScalarAdapters,
          value.creativeSize)
      writer.name("cpId")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.cpId)
      writer.name("browserTarget")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.browserTarget)
      writer.name("type")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("campaignStartTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignStartTime)
      writer.name("campaignEndTime")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.campaignEndTime)
    }
  }
}
