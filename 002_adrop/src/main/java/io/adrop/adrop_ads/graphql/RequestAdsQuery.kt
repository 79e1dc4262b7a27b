/*
 * Describes one GraphQL query that sends an AdRequest input and receives a list of ads. A GraphQL
 * client uses id, document and name to identify the operation. It calls serializeVariables to
 * write the input as JSON, then uses adapter and rootField to read the response into the nested
 * Data classes. Those classes mirror the field selections written in OPERATION_DOCUMENT.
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
  val `input`: AdRequest,
) : Query<RequestAdsQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit {
    // Writing is handed to RequestAdsQuery_VariablesAdapter, passing this instance so the adapter
    // can read input.
    RequestAdsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so it reads a whole JSON object; its fields must stay in step
   * with the query text.
   */
  override fun adapter(): Adapter<Data> = RequestAdsQuery_ResponseAdapter.Data.obj()

  /**
   * The root field is named data and typed as the schema Query type. Its selections come from
   * RequestAdsQuerySelections.__root, so changing the query text needs matching selections and
   * adapters.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
      name = "data",
      type = io.adrop.adrop_ads.graphql.type.Query.type
  ).selections(RequestAdsQuerySelections.__root).build()

  /**
   * Both the list and each entry may be null, so callers must handle a missing list and a missing
   * ad separately.
   */
  data class Data(
    val requestAds: List<RequestAd?>?,
  ) : Query.Data

  /**
   * Only id is non-null; every other field may be absent. campaignStartTime and campaignEndTime
   * are typed Any?, so callers must check their runtime type before use.
   */
  data class RequestAd(
    val id: String,
    val format: Int?,
    val creative: String?,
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
    val campaignStartTime: Any?,
    val campaignEndTime: Any?,
    val splashCloseTime: Int?,
    val popupOptions: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int?,
    val limit: Int?,
    val type: String?,
  )

  data class Profile(
    val displayLogo: String?,
    val displayName: String?,
    val link: String?,
  )

  data class Extra(
    val id: String?,
    val text: String?,
  )

  data class CreativeSize(
    val w: Double?,
    val h: Double?,
  )

  data class PopupOptions(
    val type: Int?,
    val template: String?,
    val closeButtonPosition: Int?,
    val useHideForToday: Boolean?,
    val useHideThisAdForToday: Boolean?,
    val useDimTapToClose: Boolean?,
    val backgroundDimOpacity: Int?,
  )

  companion object {
    /**
     * Returned by id() as the fixed identifier of this operation.
     */
    const val OPERATION_ID: String =
        "97b2b208edb93470ed76815ad5e5d9bf7eba0273bd70be4bcb77803ce94ace75"

    /**
     * The getter builds this string on each access rather than holding a constant. ${'$'} emits a
     * literal dollar sign, so $input is not read as a Kotlin string template.
     */
    val OPERATION_DOCUMENT: String
      get() = "query RequestAds(${'$'}input: AdRequest!) { requestAds(input: ${'$'}input) { id format creative icon cover advertiser advertiserURL body headline callToAction destinationURL profile { displayLogo displayName link } extra { id text } asset creativeSize { w h } campaignStartTime campaignEndTime splashCloseTime popupOptions { type template closeButtonPosition useHideForToday useHideThisAdForToday useDimTapToClose backgroundDimOpacity } cpId browserTarget limit type } }"

    const val OPERATION_NAME: String = "RequestAds"
  }
}
