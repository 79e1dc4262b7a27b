/*
 * Converts the JSON response of the ad request query into RequestAdsQuery model objects, and
 * writes those objects back out as JSON. Data reads the "requestAds" array and passes each element
 * to RequestAd, which hands its nested "creativeSize" and "popupOptions" objects to CreativeSize
 * and PopupOptions. Every reader follows the same pattern: each field starts as null, a loop
 * matches names against RESPONSE_NAMES and fills the matching local, and the model is built once
 * the loop ends. Each writer emits its keys in a fixed order, with nulls written as JSON null.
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

object RequestAdsQuery_ResponseAdapter {

    /**
     * Top-level adapter whose only field is the list of ads.
     */
    object Data : Adapter<RequestAdsQuery.Data> {
        val RESPONSE_NAMES = listOf(
            "requestAds"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.Data {
            var requestAds: List<RequestAdsQuery.RequestAd?>? = null

            // selectName gives the index of the next key within RESPONSE_NAMES. Any result outside
            // the listed branches, such as -1, ends the object, so keys that never appear leave
            // their locals at null. A key that appears twice is assigned twice, and the later
            // value wins.
            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // The chain reads from inside out: obj() reads one ad object, the inner
                    // nullable() allows a null element, list() reads the array and the outer
                    // nullable() allows the whole field to be null. For example, [null,
                    // {"id":"a"}] gives a two-element list whose first entry is null.
                    0 -> requestAds = RequestAd.obj().nullable().list().nullable().fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            return RequestAdsQuery.Data(
                requestAds = requestAds
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.Data) {
            writer.name("requestAds")
            // The same chain as in fromJson is used, so a null list or a null element is written
            // back as JSON null rather than skipped.
            RequestAd.obj().nullable().list().nullable().toJson(writer, customScalarAdapters, value.requestAds)
        }
    }

    object RequestAd : Adapter<RequestAdsQuery.RequestAd> {
        /**
         * The position of each name in this list is the number used in the when branches of
         * fromJson, so the list and those branches must be changed together.
         */
        val RESPONSE_NAMES = listOf(
            "id", "format", "creative", "callToAction", "destinationURL", "creativeSize", "campaignStartTime", "campaignEndTime", "splashCloseTime", "popupOptions", "cpId", "browserTarget", "limit"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.RequestAd {
            // Only id must end up non-null. Every other field keeps null when its key is missing
            // or its value is null.
            var id: String? = null
            var format: Int? = null
            var creative: String? = null
            var callToAction: String? = null
            var destinationURL: String? = null
            var creativeSize: RequestAdsQuery.CreativeSize? = null
            var campaignStartTime: Any? = null
            var campaignEndTime: Any? = null
            var splashCloseTime: Int? = null
            var popupOptions: RequestAdsQuery.PopupOptions? = null
            var cpId: String? = null
            var browserTarget: Int? = null
            var limit: Int? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // id uses the non-nullable StringAdapter, unlike the other text fields, which
                    // matches the non-null id property of the model.
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    2 -> creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    3 -> callToAction = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    4 -> destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    5 -> creativeSize = CreativeSize.obj().nullable().fromJson(reader, customScalarAdapters)
                    // NullableAnyAdapter accepts any JSON value here (string, number, object or
                    // array) and does not convert it, so campaign times reach the model in
                    // whatever shape the server sent.
                    6 -> campaignStartTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    7 -> campaignEndTime = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                    8 -> splashCloseTime = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    9 -> popupOptions = PopupOptions.obj().nullable().fromJson(reader, customScalarAdapters)
                    10 -> cpId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    11 -> browserTarget = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    12 -> limit = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // If the response had no "id" key, id is still null and the !! throws a
            // NullPointerException, so the whole ad fails to parse.
            return RequestAdsQuery.RequestAd(
                id = id!!,
                format = format,
                creative = creative,
                callToAction = callToAction,
                destinationURL = destinationURL,
                creativeSize = creativeSize,
                campaignStartTime = campaignStartTime,
                campaignEndTime = campaignEndTime,
                splashCloseTime = splashCloseTime,
                popupOptions = popupOptions,
                cpId = cpId,
                browserTarget = browserTarget,
                limit = limit
            )
        }

        /**
         * All thirteen keys are always written in RESPONSE_NAMES order, even when their values are
         * null. Reading this output with fromJson therefore gives back the same values.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.RequestAd) {
            writer.name("id")
            StringAdapter.toJson(writer, customScalarAdapters, value.id)
            writer.name("format")
            NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
            writer.name("creative")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
            writer.name("callToAction")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.callToAction)
            writer.name("destinationURL")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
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
        }
    }

    object CreativeSize : Adapter<RequestAdsQuery.CreativeSize> {
        val RESPONSE_NAMES = listOf(
            "w", "h"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.CreativeSize {
            // The locals are named width and height, but they are filled from the "w" and "h" keys
            // and passed to the model's w and h.
            var width: Double? = null
            var height: Double? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // JSON numbers are read as Double. For example, {"w":320,"h":50} gives
                    // CreativeSize(w = 320.0, h = 50.0).
                    0 -> width = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
                    1 -> height = NullableDoubleAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            return RequestAdsQuery.CreativeSize(
                w = width,
                h = height
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQuery.CreativeSize) {
            writer.name("w")
            NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.w)
            writer.name("h")
            NullableDoubleAdapter.toJson(writer, customScalarAdapters, value.h)
        }
    }

    /**
     * Reads and writes the popup settings object nested inside an ad. Each of its seven fields may
     * be null.
     */
    object PopupOptions : Adapter<RequestAdsQuery.PopupOptions> {
        val RESPONSE_NAMES = listOf(
            "type", "template", "closeButtonPosition", "useHideForToday", "useHideThisAdForToday", "useDimTapToClose", "backgroundDimOpacity"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQuery.PopupOptions {
            var type: Int? = null
            var template: String? = null
            var closeButtonPosition: Int? = null
            var useHideForToday: Boolean? = null
            var useHideThisAdForToday: Boolean? = null
            var useDimTapToClose: Boolean? = null
            var backgroundDimOpacity: Int? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    0 -> type = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    1 -> template = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> closeButtonPosition = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    // The three flags are nullable Booleans, so a missing key gives null, not
                    // false. Callers must handle that third state.
                    3 -> useHideForToday = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                    4 -> useHideThisAdForToday = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                    5 -> useDimTapToClose = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
                    6 -> backgroundDimOpacity = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            return RequestAdsQuery.PopupOptions(
                type = type,
                template = template,
                closeButtonPosition = closeButtonPosition,
                useHideForToday = useHideForToday,
                useHideThisAdForToday = useHideThisAdForToday,
                useDimTapToClose = useDimTapToClose,
                backgroundDimOpacity = backgroundDimOpacity
            )
        }

        /**
         * Writes all seven keys in the same order as RESPONSE_NAMES, with nulls written as JSON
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
            NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useHideThisAdForToday)
            writer.name("useDimTapToClose")
            NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.useDimTapToClose)
            writer.name("backgroundDimOpacity")
            NullableIntAdapter.toJson(writer, customScalarAdapters, value.backgroundDimOpacity)
        }
    }
}
