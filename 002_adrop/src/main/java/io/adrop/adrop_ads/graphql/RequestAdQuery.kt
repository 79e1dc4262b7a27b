/*
 * Defines an Apollo GraphQL query that asks for one ad for an AdRequest input, and gives the typed
 * shape of the reply. RequestAdQuery_VariablesAdapter writes the variables, and
 * RequestAdQuery_ResponseAdapter parses the response into Data. rootField ties the selection tree
 * to the root Query type. The companion holds the values returned by id(), document() and name().
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import io.adrop.adrop_ads.graphql.adapter.RequestAdQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.RequestAdQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.RequestAdQuerySelections
import io.adrop.adrop_ads.graphql.type.AdRequest

/**
 * input is the only variable, sent as $input, which the query text declares as a non-null
 * AdRequest.
 */
data class RequestAdQuery(
  val input: AdRequest
) : Query<RequestAdQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    RequestAdQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so that it reads and writes a JSON object.
   */
  override fun adapter(): Adapter<Data> = RequestAdQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = io.adrop.adrop_ads.graphql.type.Query.type
  ).selections(
    selections = RequestAdQuerySelections.__root
  ).build()

  /**
   * requestAd is nullable, so callers must handle a reply that carries no ad.
   */
  data class Data(
    val requestAd: RequestAd?
  ) : Query.Data

  /**
   * These fields follow the requestAd selection set in OPERATION_DOCUMENT, and only id is
   * non-null. campaignStartTime and campaignEndTime are typed Any?, so callers must cast them
   * before use.
   */
  data class RequestAd(
    val id: String,
    val creative: String?,
    val format: Int?,
    val icon: String?,
    val cover: String?,
    val advertiser: String?,
    val advertiserURL: String?,
    val body: String?,
    val headline: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val profile: Profile?,
    val extra: List<Extra?>?,
    val asset: String?,
    val creativeSize: CreativeSize?,
    val cpId: String?,
    val browserTarget: Int?,
    val type: String?,
    val campaignStartTime: Any?,
    val campaignEndTime: Any?
  )

  data class Profile(
    val displayLogo: String?,
    val displayName: String?,
    val link: String?
  )

  data class Extra(
    val id: String?,
    val text: String?
  )

  data class CreativeSize(
    val w: Double?,
    val h: Double?
  )

  companion object {
    const val OPERATION_ID: String =
        "590fd139681f3f98478aba116f7d77d23030c9105990250f606dec236069fcb5"

    /**
     * The field list in this text must stay in step with RequestAd and the response adapter, or
     * parsing will not match the reply.
     */
    val OPERATION_DOCUMENT: String
      get() = "query RequestAd(\$input: AdRequest!) { requestAd(input: \$input) { id creative format icon cover advertiser advertiserURL body headline callToAction destinationURL profile { displayLogo displayName link } extra { id text } asset creativeSize { w h } cpId browserTarget type campaignStartTime campaignEndTime } }"

    const val OPERATION_NAME: String = "RequestAd"
  }
}
