/*
 * Runs one GraphQL query through the Apollo Kotlin client that asks for a single ad matching an
 * AdRequest input. serializeVariables writes the input through RequestAdQuery_VariablesAdapter,
 * and the request carries the document text, operation name and id. The reply is parsed by the
 * adapter from adapter() into Data, whose nested classes mirror the fields selected in the
 * document. rootField describes those same fields as compiled selections rooted at the schema's
 * Query type.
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

data class RequestAdQuery(
  val input: AdRequest,
) : Query<RequestAdQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Hands this whole query instance to the variables adapter, which writes its input as the
    // $input variable.
    RequestAdQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so that Data is read as a JSON object.
   */
  override fun adapter(): Adapter<Data> = RequestAdQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField {
    return CompiledField.Builder(
      name = "data",
      type = io.adrop.adrop_ads.graphql.type.Query.type
    ).selections(RequestAdQuerySelections.__root).build()
  }

  data class Data(
    val requestAd: RequestAd?,
  ) : Query.Data

  data class RequestAd(
    val id: String,
    val creative: String?,
    val action: Int?,
    val format: Int?,
    val icon: String?,
    val cover: String?,
    val advertiser: String?,
    val advertiserURL: String?,
    val body: String?,
    val headline: String?,
    val callToAction: String?,
    val destinationURL: String?,
    val accountTag: String?,
    val creativeTag: String?,
    val profile: Profile?,
    val extra: List<Extra>?,
    val asset: String?,
    val splashCloseTime: Int?,
    val creativeSize: CreativeSize?,
    val cpId: String?,
    val browserTarget: Int?,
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

  companion object {
    const val OPERATION_ID: String =
        "75b746f255ceb5301c00015cf03f3ab43f8c7cae8c890d18e3340424a915b19c"

    /**
     * Inside the string, ${'$'} yields a literal dollar sign without starting Kotlin string
     * interpolation. The fields listed here must stay in step with RequestAd and its nested
     * classes.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "query RequestAd(${'$'}input: AdRequest!) { requestAd(input: ${'$'}input) { id creative action format icon cover advertiser advertiserURL body headline callToAction destinationURL accountTag creativeTag profile { displayLogo displayName link } extra { id text } asset splashCloseTime creativeSize { w h } cpId browserTarget } }"

    const val OPERATION_NAME: String = "RequestAd"
  }
}
