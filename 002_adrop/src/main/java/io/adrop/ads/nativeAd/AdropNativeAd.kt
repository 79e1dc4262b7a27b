/*
 * Wraps one native ad whose data and state live in a NativeAdWebView controller, and almost every
 * property reads straight from it. A caller builds the ad, sets listeners and options, then calls
 * load, which hands the request to the controller; destroy clears both listeners before tearing
 * the controller down. The companion's loads checks the unit and SDK state, reports any failure
 * through a NativeAdErrorDispatcher, and otherwise launches requestAds on the SDK scope.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdropSdk
import io.adrop.ads.NativeAdWebView
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropPaidEventListener
import io.adrop.ads.model.CreativeSize

class AdropNativeAd @JvmOverloads constructor(
    context: Context,
    val unitId: String,
    internal val contextId: String? = null
) {
    /**
     * Built from the constructor context and this ad; the public context property reads back from
     * it.
     */
    internal val controller = NativeAdWebView(context, this)

    var listener: AdropNativeAdListener? = null
    var paidEventListener: AdropPaidEventListener<AdropNativeAd>? = null
    var useCustomClick: Boolean = false
    var preferredAdChoicesPosition: AdropAdChoicesPosition = AdropAdChoicesPosition.TOP_RIGHT

    val context: Context get() = controller.context

    /**
     * True only when the controller holds ad data with a non-empty id; null data or an empty id
     * both give false.
     */
    val isLoaded: Boolean
        get() = controller.adData?.id?.isNotEmpty() == true

    val isDestroyed: Boolean
        get() = controller.hasNoNativeAd()

    val creativeId: String get() = controller.creativeId
    val txId: String get() = controller.txId
    val campaignId: String get() = controller.campaignId
    val creativeSize: CreativeSize get() = controller.creativeSize
    val icon: String get() = controller.icon
    val cover: String get() = controller.cover
    val headline: String get() = controller.headline
    val body: String get() = controller.body
    val creative: String get() = controller.creative
    val asset: String get() = controller.asset
    val destinationURL: String get() = controller.destinationURL
    val advertiserURL: String get() = controller.advertiserURL
    val accountTag: org.json.JSONObject get() = controller.accountTag
    val creativeTag: org.json.JSONObject get() = controller.creativeTag
    val advertiser: String get() = controller.advertiser
    val callToAction: String get() = controller.callToAction
    val extra: org.json.JSONObject get() = controller.extra
    val profile: AdropNativeAdProfile get() = controller.profile
    val isBackfilled: Boolean get() = controller.isBackfill()
    val browserTarget: Int get() = controller.browserTarget

    /** Creative type of the loaded ad. */
    val creativeType: String get() = controller.creativeType

    /** Campaign start time, or null. */
    val campaignStartTime: Long? get() = controller.campaignStartTime

    /** Campaign end time, or null. */
    val campaignEndTime: Long? get() = controller.campaignEndTime

    companion object {
        @JvmStatic
        fun loads(context: Context, unitId: String, listener: AdropNativeAdListener) {
            loads(context, unitId, null, listener)
        }

        @JvmStatic
        @JvmOverloads
        fun loads(context: Context, unitId: String, contextId: String?, listener: AdropNativeAdListener) {
            val sdk = AdropSdk.getInstance()
            val errorDispatcher = NativeAdErrorDispatcher(sdk, listener)

            if (unitId.isEmpty()) {
                errorDispatcher.reportError(AdropErrorCode.ERROR_CODE_INVALID_UNIT)
                return
            }
            if (!sdk.isInitialized()) {
                errorDispatcher.reportError(AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }
            if (!sdk.enabled) {
                errorDispatcher.reportError(AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }
            // The inventory refresh is still requested before failing, as on the success path.
            if (Adrop.isProduction && !sdk.inventory.isEnabled() && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                sdk.inventory.refreshIfDue()
                errorDispatcher.reportError(AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                return
            }

            sdk.scope.launch { requestAds(sdk, unitId, contextId, listener, context) }
            sdk.inventory.refreshIfDue()
        }

        /**
         * Reports an invalid unit to the ad's own listener; nothing happens when no listener is
         * set.
         */
        private fun notifyInvalidUnit(ad: AdropNativeAd) {
            ad.listener?.onAdFailedToReceive(ad, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
        }
    }

    fun load() {
        // An empty unit id is reported through the SDK executor instead of calling the listener
        // inline, and never reaches the controller.
        if (unitId.isEmpty()) {
            AdropSdk.getInstance().executor.execute {
                notifyInvalidUnit(this)
            }
            return
        }
        controller.requestAd()
    }

    /**
     * Both listeners are cleared first, so any later read of them during or after teardown finds
     * null.
     */
    fun destroy() {
        listener = null
        paidEventListener = null
        controller.destroy()
    }
}
