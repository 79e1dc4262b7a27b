/*
 * Holds the data of one splash ad, built from a GraphQL RequestAd result. toString renders the
 * fields as a JSON object, and equals and hashCode compare the same six fields by hand.
 */
package io.adrop.ads.splash

import io.adrop.adrop_ads.graphql.RequestAdsQuery
import org.json.JSONObject

data class SplashAd(
    val txId: String = "",
    val creative: String = "",

    val startTime: Long = 0,
    val endTime: Long = 0,
    val closeTime: Int = 0,

    val campaignId: String = ""
) {

    override fun toString(): String {
        return JSONObject().apply {
            put("txId", txId)
            put("creative", creative)

            put("startTime", startTime)
            put("endTime", endTime)
            put("closeTime", closeTime)

            put("campaignId", campaignId)
        }.toString()
    }

    /**
     * Combines the fields with the multiplier 31, in the same order and over the same fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = txId.hashCode()
        result = 31 * result + creative.hashCode()

        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + closeTime.hashCode()

        result = 31 * result + campaignId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SplashAd) return false

        if (txId != other.txId) return false
        if (creative != other.creative) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (closeTime != other.closeTime) return false
        if (campaignId != other.campaignId) return false

        return true
    }

    companion object {
        /**
         * Null query fields become an empty string or zero. A missing splashCloseTime therefore
         * becomes 0, which the view's closeDelay raises to 500 ms.
         */
        fun fromRequestAd(ad: RequestAdsQuery.RequestAd): SplashAd {
            return SplashAd(
                txId = ad.id,
                creative = ad.creative ?: "",
                startTime = ad.campaignStartTime as Long? ?: 0,
                endTime = ad.campaignEndTime as Long? ?: 0,
                closeTime = ad.splashCloseTime ?: 0,
                campaignId = ad.cpId ?: ""
            )
        }
    }
}
