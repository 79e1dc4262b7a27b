/*
 * Loads popup ads for one unit as a suspend function. It first reads a stored per-unit hide
 * timestamp, and if that counts as today it clears the receiver's loading flag, posts INVALID with
 * the hide-for-today error and stops. Otherwise it requests ads for the unit and hands the query
 * result and error code to the receiver.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode
import java.util.Calendar

internal class RequestAdsLambda(
    private val sdk: AdropSdk,
    private val receiver: PopupAdReceiver
) : suspend () -> Unit {
    override suspend fun invoke() {
        val inventory = sdk.inventory
        val unitId = receiver.unitId
        // A missing key yields 0, the epoch; its year is before the current year, so the ad is not
        // hidden.
        val hideTime = inventory.prefs.prefs.getLong(
            "adrop_popup_ad_never_show_again_today" + unitId, 0
        )
        val now = Calendar.getInstance()
        val adHideTimeCal = Calendar.getInstance()
        adHideTimeCal.timeInMillis = hideTime
        now.timeInMillis = System.currentTimeMillis()
        // Year, month and day of year are compared separately. For example, a hide time on day 40
        // of this year gives true when today is day 40 and false when today is day 41.
        val adHideForToday = adHideTimeCal.get(Calendar.YEAR) >= now.get(Calendar.YEAR)
                && adHideTimeCal.get(Calendar.MONTH) >= now.get(Calendar.MONTH)
                && adHideTimeCal.get(Calendar.DAY_OF_YEAR) >= now.get(Calendar.DAY_OF_YEAR)
        if (adHideForToday) {
            receiver.loading = false
            receiver.postEvent(
                AdEventType.INVALID,
                AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY
            )
            return
        }
        val response = sdk.adService.requestAds(receiver.unitId, "")
        val result = response.response?.data?.requestAds
        receiver.handleLoadResult(result, response.errorCode)
    }
}
