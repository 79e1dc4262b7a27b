/*
 * Fetches one ad for a unit and ad type through the SDK's ad service, copies the response fields
 * into AdropAdData and reports the outcome through the callback. Both the early exit and the
 * normal path end in a single callback call.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/** Maps a single-ad GraphQL response into [AdropAdData] and invokes the callback. */
internal class RequestAdMapper(
    private val owner: AdropSdk,
    private val unitId: String,
    private val callback: (AdropAdData?, AdropErrorCode?) -> Unit,
    private val adType: String,
) {
    suspend fun map() {
        // No request is sent when the SDK is not initialized or disabled, or when in production
        // the inventory is disabled and the unit id does not contain the public test id. The
        // callback then gets null data and a null error.
        if (!owner.isInitialized() || !owner.enabled ||
            (Adrop.isProduction && !owner.inventory.isEnabled() && !unitId.contains("PUBLIC_TEST_UNIT_ID"))
        ) {
            callback(null, null)
            return
        }
        val result = owner.adService.requestAd(unitId, adType)

        val requestAd = result.response?.data?.requestAd
        // A missing requestAd gives null data, but the callback still gets the result's errorCode,
        // which may itself be null.
        val adData = requestAd?.let { ad ->
            val size = ad.creativeSize
            // Null extra entries are dropped and null ids or texts become empty strings. With a
            // repeated id, associate keeps the last text. Campaign times are parsed to Long.
            AdropAdData(
                id = ad.id,
                asset = ad.asset,
                creative = ad.creative,
                cpId = ad.cpId,
                creativeWidth = size?.w,
                creativeHeight = size?.h,
                destinationURL = ad.destinationURL,
                format = ad.format,
                advertiser = ad.advertiser,
                body = ad.body,
                headline = ad.headline,
                callToAction = ad.callToAction,
                icon = ad.icon,
                cover = ad.cover,
                browserTarget = ad.browserTarget,
                advertiserURL = ad.advertiserURL,
                extra = ad.extra?.filterNotNull()?.associate { it.id.orEmpty() to it.text.orEmpty() },
                profileDisplayName = ad.profile?.displayName,
                profileDisplayLogo = ad.profile?.displayLogo,
                profileLink = ad.profile?.link,
                type = ad.type,
                campaignStartTime = parseLong(ad.campaignStartTime),
                campaignEndTime = parseLong(ad.campaignEndTime),
            )
        }
        callback(adData, result.errorCode)
    }
}
