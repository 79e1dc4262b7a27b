/*
 * Defines an Apollo GraphQL query that sends one AdRequest input and reads back a list of ads. The
 * class gives the Apollo runtime the operation text, name and hash id. It hands variable writing
 * and response parsing to generated adapters, and describes the expected fields from the root
 * "data" field. The nested data classes mirror the selected fields, and every field is nullable
 * except an ad's id.
 */
package io.adrop.adrop_ads.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import io.adrop.adrop_ads.graphql.adapter.RequestAdsQuery_ResponseAdapter
import io.adrop.adrop_ads.graphql.adapter.RequestAdsQuery_VariablesAdapter
import io.adrop.adrop_ads.graphql.selections.RequestAdsQuerySelections
import io.adrop.adrop_ads.graphql.type.AdRequest

data class RequestAdsQuery(
  val input: AdRequest
) : Query<RequestAdsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // The JSON written here must match the single "$input" variable that the document declares as
    // AdRequest!.
    RequestAdsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the field-by-field Data adapter so it reads and writes a whole JSON object.
   */
  override fun adapter(): Adapter<Data> = RequestAdsQuery_ResponseAdapter.Data.obj()

  /**
   * The selections referenced here should list the same fields as the document string.
   */
  override fun rootField(): CompiledField = CompiledField.Builder("data", io.adrop.adrop_ads.graphql.type.Query.type)
    .selections(RequestAdsQuerySelections.__root)
    .build()

  data class Data(
    val requestAds: List<RequestAd>?
  ) : Query.Data

  data class RequestAd(
    val id: String,
    val format: Int?,
    val creative: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val creativeSize: CreativeSize?,
    val campaignStartTime: Any?,
    val campaignEndTime: Any?,
    val splashCloseTime: Int?,
    val popupOptions: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int?,
    val limit: Int?
  )

  data class CreativeSize(
    val w: Double?,
    val h: Double?
  )

  data class PopupOptions(
    val type: Int?,
    val template: String?,
    val closeButtonPosition: Int?,
    val useHideForToday: Boolean?,
    val useHideThisAdForToday: Boolean?,
    val useDimTapToClose: Boolean?,
    val backgroundDimOpacity: Int?
  )

  companion object {
    /**
     * Each ${"$"} yields a literal dollar sign, so "$input" stays GraphQL text rather than
     * becoming a Kotlin string template.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query RequestAds(${"$"}input: AdRequest!) { requestAds(input: ${"$"}input) { id format creative callToAction destinationURL creativeSize { w h } campaignStartTime campaignEndTime splashCloseTime popupOptions { type template closeButtonPosition useHideForToday useHideThisAdForToday useDimTapToClose backgroundDimOpacity } cpId browserTarget limit } }"

    /**
     * Apollo can send this hash in place of the document for persisted queries, so it must stay
     * paired with this exact text.
     */
    const val OPERATION_ID: String = "bd79fa6960801026ccff46864c252e8cec7ae952e3164f29e4ea931f859f32f7"

    const val OPERATION_NAME: String = "RequestAds"
  }
}
