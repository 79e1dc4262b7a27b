/*
 * Wraps one popup ad unit around a lazily created PopupAdReceiver, which holds the creatives, the
 * load and show flags and the metadata that most properties read back, with empty fallbacks while
 * no receiver exists. load() runs its checks in a fixed order and, if all pass, marks the receiver
 * loading and launches a RequestAdsLambda on the SDK scope. show() checks again before handing an
 * activity to the receiver. Failures are reported through receiver.postEvent rather than thrown.
 * close() and destroy() dismiss the popup activity registered under the unit id, and destroy()
 * also drops the receiver.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import io.adrop.ads.Adrop
import io.adrop.ads.AdEventType
import io.adrop.ads.AdropSdk
import io.adrop.ads.ConcurrentRegistry
import io.adrop.ads.PopupAdReceiver
import io.adrop.ads.RequestAdsLambda
import io.adrop.ads.UrlOpener
import io.adrop.ads.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference

/**
 * 팝업 광고 객체.
 */
class AdropPopupAd(
    private val contextRef: WeakReference<Context?>,
    val unitId: String,
) {
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    @Deprecated("unused value", ReplaceWith("useCustomClick"))
    var handleAdClickCustom = false

    var useCustomClick = false

    var closeTextColor: Int? = null
    var hideForTodayTextColor: Int? = null
    var ctaTextColor: Int? = null
    var backgroundColor: Int? = null

    private var impl: PopupAdReceiver? = null

    /**
     * Creates the receiver on first access from whatever the weak reference still holds, which may
     * be null; most getters below read impl directly and so never create it.
     */
    internal val adropPopupAdImpl: PopupAdReceiver?
        get() {
            if (impl == null) impl = PopupAdReceiver(contextRef.get(), unitId, this)
            return impl
        }

    var popupAdListener: AdropPopupAdListener? = null

    var closeListener: AdropPopupAdCloseListener? = null

    val creativeIds: List<String>
        get() {
            val receiver = impl ?: return emptyList()
            val popups = receiver.creatives
            val result = mutableListOf<String>()
            for (popup in popups) {
                // For an id such as "x:y_z", the part after the last colon is "y_z" and the part
                // after its first underscore is "z". An id with no underscore gives "", and a null
                // id adds "", so the list keeps one entry per creative.
                val parsed = popup.id?.substringAfterLast(":")?.substringAfter("_", "")
                result.add(parsed ?: "")
            }
            return result
        }

    val creativeId: String
        get() {
            return impl?.creativeId ?: ""
        }

    val destinationURL: String
        get() {
            return impl?.landingUrl ?: ""
        }

    /**
     * Unlike its neighbours this getter goes through adropPopupAdImpl, so reading it creates the
     * receiver if none exists.
     */
    val isLoaded: Boolean
        get() {
            val receiver = adropPopupAdImpl ?: return false
            return !receiver.loading && receiver.creatives.isNotEmpty()
        }

    val txId: String
        get() {
            return impl?.txId ?: ""
        }

    val campaignId: String
        get() {
            return impl?.campaignId ?: ""
        }

    val browserTarget: Int
        get() {
            return impl?.browserTarget ?: 0
        }

    val creativeType: String
        get() {
            return impl?.adType ?: "display"
        }

    /** 광고상품 시작 시간 */
    val campaignStartTime: Long?
        get() = impl?.campaignStartTime

    /** 광고상품 종료 시간 */
    val campaignEndTime: Long?
        get() = impl?.campaignEndTime

    fun load() {
        val receiver = adropPopupAdImpl ?: return
        // An empty unit id is checked first, then an already loaded result, then a load still in
        // progress.
        val errorCode = when {
            receiver.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
            !receiver.loading && receiver.creatives.isNotEmpty() -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            receiver.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }
        errorCode?.let {
            receiver.postEvent(AdEventType.INVALID, it)
            return
        }
        if (!AdropSdk.getInstance().enabled) {
            receiver.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        if (!AdropSdk.getInstance().isInitialized()) {
            receiver.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        // In production an inactive inventory blocks loading unless the unit id contains the
        // public test marker. A refresh is still requested so that a later load can see the new
        // state.
        if (Adrop.isProduction && !AdropSdk.getInstance().inventory.isEnabled() && !receiver.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            receiver.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            AdropSdk.getInstance().inventory.refreshIfDue()
            return
        }
        // Set before the request launches, so a second load() during the request is rejected as
        // ERROR_CODE_AD_LOADING.
        receiver.loading = true
        val sdk = AdropSdk.getInstance()
        sdk.scope.launch(RequestAdsLambda(sdk, receiver))
        sdk.inventory.refreshIfDue()
    }

    fun show(activity: Activity) {
        val receiver = adropPopupAdImpl ?: return
        val errorCode = when {
            receiver.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            receiver.hasShown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            receiver.loading || receiver.creatives.isEmpty() -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED
            else -> null
        }
        if (errorCode != null) {
            receiver.postEvent(AdEventType.OPEN_INVALID, errorCode)
            return
        }
        // hasShown is set only after showPopup returns; if it throws, OPEN_INVALID is posted with
        // no error code and a later show can try again.
        try {
            receiver.showPopup(activity)
            receiver.hasShown = true
        } catch (_: Exception) {
            receiver.postEvent(AdEventType.OPEN_INVALID, null)
        }
    }

    fun open(url: String? = null) {
        val receiver = adropPopupAdImpl ?: return
        val context = receiver.contextRef.get() ?: return
        // Without an explicit url the landing URL is opened, or an empty string if that is null
        // too.
        UrlOpener.openCustomTab(context, url ?: receiver.landingUrl ?: "")
    }

    fun close() {
        val receiver = adropPopupAdImpl ?: return
        // The registry entry is removed even when it holds no popup activity, so no entry for this
        // unit is left behind.
        val ref = ConcurrentRegistry.cache[receiver.unitId]
        val activity = ref?.get() as? AdropPopupAdActivity
        if (ref != null) activity?.dismiss()
        ConcurrentRegistry.cache.remove(receiver.unitId)
    }

    /** 리소스 정리. */
    fun destroy() {
        impl?.apply {
            contextRef.clear()
            popupAdRef.clear()
            // Release is scheduled for each creative's WebView before the list is emptied, since
            // the ids are gone afterwards.
            creatives.forEach { WebViewRegistry.scheduleRelease(it.id) }
            creatives = emptyList()
            clickedAds.clear()
            imprintedAds.clear()
            todayOffAds.clear()
            val ref = ConcurrentRegistry.cache[unitId]
            val activity = ref?.get() as? AdropPopupAdActivity
            if (ref != null) activity?.dismiss()
            ConcurrentRegistry.cache.remove(unitId)
        }
        // With impl cleared, the next access through adropPopupAdImpl builds a fresh receiver.
        impl = null
    }
}
