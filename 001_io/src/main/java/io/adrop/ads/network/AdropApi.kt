/*
 * Builds GraphQL requests for remote config, ads, quest banners and metric events, and sends them
 * all through one AdropConnector. remoteConfig, requestAds, requestAd and report first ask an EC2
 * endpoint, then retry on APP_SYNC when the EC2 reply has no usable payload. The
 * account-usage-limit error code ends the call at once with no retry. Request fields come from the
 * AdropInternal singleton's config and the Device helper. requestZing builds its own AdRequest and
 * sends it to EC2 only.
 */
package io.adrop.ads.network

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import com.apollographql.apollo3.api.Optional
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.Device
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.AdropQuestBannerFormat
import io.adrop.ads.model.AdropQuestBannerFrom
import io.adrop.ads.model.Endpoint
import io.adrop.adrop_ads.graphql.GetRemoteConfigQuery
import io.adrop.adrop_ads.graphql.InvokeMutation
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.adrop_ads.graphql.RequestAdsQuery
import io.adrop.adrop_ads.graphql.RequestZingQuery
import io.adrop.adrop_ads.graphql.type.AdRequest
import io.adrop.adrop_ads.graphql.type.AdSize
import io.adrop.adrop_ads.graphql.type.InvokeInput
import io.adrop.adrop_ads.graphql.type.RemoteConfigInput

class AdropApi {

    /**
     * Shared by every call; each call picks the client for its endpoint through getClient.
     */
    val connector: AdropConnector = AdropConnector()

    fun createAdRequest(unitId: String, adTag: String): AdRequest {
        // A null resources or configuration gives a null orientation, which the isPortrait check
        // counts as portrait.
        val orientation =
            AdropInternal.getInstance().application.resources?.configuration?.orientation

        // Each optional field is wrapped in Optional.present so its value is sent. sentAt is read
        // when the request is built, so each call gets a fresh timestamp.
        return AdRequest(
            uid= AdropInternal.getInstance().config.uid,
            unitId= Optional.present(unitId),
            platform= Optional.present(Device.platform),
            language= Optional.present(Device.locale.toString()),
            timeZone= Optional.present(Device.timeZone),
            modelName= Optional.present(Device.deviceModel),
            osVersion= Optional.present(Device.osVersion),
            sdkVersion= Optional.present(AdropInternal.getInstance().config.sdkVersion),
            appVersion= Optional.present(Device.appVersion),
            size= Optional.present(
                AdSize(
                    width= Optional.present(Device.deviceWidth.toDouble()),
                    height= Optional.present(Device.deviceHeight.toDouble())
                )
            ),
            isPortrait= Optional.present(
                orientation != ORIENTATION_LANDSCAPE
            ),
            sentAt= Optional.present(System.currentTimeMillis()),
            adId= Optional.present(Device.adId),
            adTag= Optional.present(adTag),
            generation= Optional.present(AdropInternal.getInstance().config.resolvedTheme),
        )
    }

    /**
     * Succeeds on EC2 when getRemoteConfig is non-null. Otherwise it falls back to APP_SYNC,
     * unless the usage limit was hit.
     */
    suspend fun remoteConfig(): AdropResponse {
        val query = GetRemoteConfigQuery(
            input= RemoteConfigInput(
                uid= AdropInternal.getInstance().config.uid,
                sdkVersion= AdropInternal.getInstance().config.sdkVersion,
                publicKey= StringUtils.sha256(AdropInternal.getInstance().config.displayTag),
                info= Optional.present(Device.deviceInfo),
                isProduction= Optional.present(Adrop.isProduction()),
            ),
        )

        // The publicKey sent here is the StringUtils.sha256 result for displayTag, not displayTag
        // itself.
        val ec2Response = connector.execute(
            connector
                .getClient(Endpoint.EC2_REMOTE)
                .query(query)
        )

        // Retrying on APP_SYNC would not help when the account limit is hit, so this result is
        // returned unchanged.
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return ec2Response
        }

        // The safe cast gives null when there is no response, so a failed EC2 call also leads to
        // the fallback.
        val data = (ec2Response.response?.data as GetRemoteConfigQuery.Data?)

        // Any other error, or data without getRemoteConfig, falls through to APP_SYNC.
        if (data?.getRemoteConfig != null) {
            return ec2Response
        }

        // The APP_SYNC result is returned as it is, with no further checks.
        return connector.execute(
            connector
                .getClient(Endpoint.APP_SYNC)
                .query(query)
        )
    }

    /**
     * Passes an empty adTag to createAdRequest. It uses the same EC2-then-APP_SYNC pattern as
     * remoteConfig, keyed on requestAds.
     */
    suspend fun requestAds(unitId: String): AdropResponse {
        val query = RequestAdsQuery(
            request= createAdRequest(unitId, "")
        )

        val ec2Response = connector.execute(
            connector
                .getClient(Endpoint.EC2_REQUEST)
                .query(query)
        )

        // The usage-limit error is returned as it is, without the APP_SYNC retry.
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return ec2Response
        }

        val data = (ec2Response.response?.data as RequestAdsQuery.Data?)

        // A non-null requestAds counts as success. Otherwise the same query is resent to APP_SYNC.
        if (data?.requestAds != null) {
            return ec2Response
        }

        return connector.execute(
            connector
                .getClient(Endpoint.APP_SYNC)
                .query(query)
        )
    }

    /**
     * Same flow as requestAds, but it carries the caller's adTag and checks requestAd.
     */
    suspend fun requestAd(unitId: String, adTag: String): AdropResponse {
        val query = RequestAdQuery(
            request= createAdRequest(unitId, adTag)
        )

        val ec2Response = connector.execute(
            connector
                .getClient(Endpoint.EC2_REQUEST)
                .query(query)
        )

        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return ec2Response
        }

        val data = (ec2Response.response?.data as RequestAdQuery.Data?)

        // A missing requestAd, including a failed or empty EC2 reply, sends the same query to
        // APP_SYNC.
        if (data?.requestAd != null) {
            return ec2Response
        }

        return connector.execute(
            connector
                .getClient(Endpoint.APP_SYNC)
                .query(query)
        )
    }

    /**
     * Unlike createAdRequest, this request has no isPortrait, adTag or generation. unitId carries
     * format.name, adUnit carries the fallbackType argument, and the fallbackType field carries
     * the lowercased name of from.
     */
    suspend fun requestZing(
        format: AdropQuestBannerFormat,
        fallbackType: String?,
        from: AdropQuestBannerFrom
    ): AdropResponse {
        val query = RequestZingQuery(
            request = AdRequest(
                uid= AdropInternal.getInstance().config.uid,
                unitId= Optional.present(format.name),
                platform= Optional.present(Device.platform),
                language= Optional.present(Device.locale.toString()),
                timeZone= Optional.present(Device.timeZone),
                modelName= Optional.present(Device.deviceModel),
                osVersion= Optional.present(Device.osVersion),
                sdkVersion= Optional.present(AdropInternal.getInstance().config.sdkVersion),
                appVersion= Optional.present(Device.appVersion),
                size= Optional.present(
                    AdSize(
                        width= Optional.present(Device.deviceWidth.toDouble()),
                        height= Optional.present(Device.deviceHeight.toDouble())
                    )
                ),
                sentAt= Optional.present(System.currentTimeMillis()),
                adUnit= Optional.present(fallbackType),
                adId= Optional.present(Device.adId),
                fallbackType= Optional.present(from.name.lowercase()),
            )
        )

        // EC2 only: there is no usage-limit check and no APP_SYNC fallback, so the caller gets any
        // error directly.
        return connector.execute(
            connector
                .getClient(Endpoint.EC2_REQUEST)
                .query(query)
        )
    }

    /**
     * Returns true only for a successful report, except for an "ignore" adTag.
     */
    suspend fun reportMetric(
        code: AdropMetricCode,
        adTag: String?,
        placementId: String?
    ): Boolean {
        // The "ignore" tag returns success without any network call.
        if(adTag == "ignore") {
            return true
        }

        // Joins the non-null, non-blank values with "@". For example, adTag "home" and placementId
        // "p1" give "home@p1", and a null adTag with "p1" gives "p1".
        val data = listOfNotNull(adTag, placementId).filter {
            it.isNotBlank()
        }.joinToString("@")

        return report(code.name, data)
    }

    /**
     * Returns true only when the invoke message is exactly "ok".
     */
    suspend fun report(
        name: String,
        data: String?
    ): Boolean {
        val mutation = InvokeMutation(
            invokeInput= Optional.present(
                InvokeInput(
                    uid= AdropInternal.getInstance().config.uid,
                    metricCode= name,
                    data= Optional.present(data),
                    sentAt= System.currentTimeMillis(),
                )
            )
        )

        // Metric events go to EC2_EVENTS first.
        val ec2Response = connector.execute(
            connector
                .getClient(Endpoint.EC2_EVENTS)
                .mutation(mutation)
        )

        // The usage-limit error returns false at once, with no APP_SYNC attempt.
        if (ec2Response.errorCode == AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED) {
            return false
        }

        val message =
            (ec2Response.response?.data as InvokeMutation.Data?)?.invoke?.message

        // Any message from EC2, even one other than "ok", decides the result without a fallback.
        if (message != null) {
            return message == "ok"
        }

        // Reached only when EC2 returned no message, for example on a failed call or missing data.
        val appSyncResponse = connector.execute(
            connector
                .getClient(Endpoint.APP_SYNC)
                .mutation(mutation)
        )

        // A missing message or any value other than "ok" gives false.
        return (appSyncResponse.response?.data as InvokeMutation.Data?)?.invoke?.message == "ok"
    }
}
