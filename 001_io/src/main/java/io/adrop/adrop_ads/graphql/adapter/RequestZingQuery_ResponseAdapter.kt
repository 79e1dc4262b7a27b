/*
 * Converts the JSON response of the zing request query into RequestZingQuery model objects, and
 * writes them back out as JSON. Data reads the single nullable "requestZing" object and hands it
 * to RequestZing, which fills four fields. Both readers loop over selectName until no listed key
 * remains, then build the model. Only id is required.
 */
package io.adrop.adrop_ads.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import io.adrop.adrop_ads.graphql.RequestZingQuery

object RequestZingQuery_ResponseAdapter {

    object Data : Adapter<RequestZingQuery.Data> {
        val RESPONSE_NAMES = listOf(
            "requestZing"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestZingQuery.Data {
            var requestZing: RequestZingQuery.RequestZing? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // obj() reads the nested object and nullable() accepts JSON null, so
                    // {"requestZing":null} gives Data(requestZing = null) without calling
                    // RequestZing.fromJson.
                    0 -> requestZing = RequestZing.obj().nullable().fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            return RequestZingQuery.Data(
                requestZing = requestZing
            )
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestZingQuery.Data) {
            writer.name("requestZing")
            RequestZing.obj().nullable().toJson(writer, customScalarAdapters, value.requestZing)
        }
    }

    object RequestZing : Adapter<RequestZingQuery.RequestZing> {
        /**
         * Each name's index here is the branch number in fromJson. Changing the order would read
         * values into the wrong fields.
         */
        val RESPONSE_NAMES = listOf(
            "id", "creative", "format", "destinationURL"
        )

        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestZingQuery.RequestZing {
            var id: String? = null
            var creative: String? = null
            var format: Int? = null
            var destinationURL: String? = null

            loop@ while (true) {
                when (reader.selectName(RESPONSE_NAMES)) {
                    // id is read with the non-nullable StringAdapter, while creative and
                    // destinationURL may be null.
                    0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                    1 -> creative = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    2 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                    3 -> destinationURL = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                    else -> break@loop
                }
            }

            // A response without an "id" key leaves id null, and the !! then throws a
            // NullPointerException, so the zing fails to parse. Missing optional keys simply stay
            // null.
            return RequestZingQuery.RequestZing(
                id = id!!,
                creative = creative,
                format = format,
                destinationURL = destinationURL
            )
        }

        /**
         * Writes all four keys in RESPONSE_NAMES order, with null optional values written as JSON
         * null.
         */
        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestZingQuery.RequestZing) {
            writer.name("id")
            StringAdapter.toJson(writer, customScalarAdapters, value.id)
            writer.name("creative")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.creative)
            writer.name("format")
            NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
            writer.name("destinationURL")
            NullableStringAdapter.toJson(writer, customScalarAdapters, value.destinationURL)
        }
    }
}
