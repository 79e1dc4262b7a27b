/*
 * AdropPopupAd is the public handle for a popup ad and delegates its state to an AdropPopupAdImpl
 * that it creates lazily. load checks the unit id, duplicate loads, pending loads, SDK state and
 * activation, then queues tryAd and loadAd on AdropInternal's background executor. show checks
 * pending, already-shown, empty and landscape states before calling impl.show. close and destroy
 * finish the activity recorded in AdropPopupActivityManager, and destroy also drops the impl so
 * the next load starts fresh. Expected order: load, show, then destroy before loading again.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference

class AdropPopupAd {
    /**
     * Held weakly so the ad object does not keep an Activity or other Context alive.
     */
    private val contextRef: WeakReference<Context>
    val unitId: String
    /**
     * This is created on first access through adropPopupAdImpl and set back to null by destroy.
     */
    private var impl: AdropPopupAdImpl? = null // lazy initialization
    var popupAdListener: AdropPopupAdListener? = null
    var closeListener: AdropPopupAdCloseListener? = null

    @Deprecated("unused value", ReplaceWith("useCustomClick"))
    var handleAdClickCustom = false
    var useCustomClick: Boolean = false

    // custom color
    var closeTextColor: Int? = null
    var hideForTodayTextColor: Int? = null
    var ctaTextColor: Int? = null
    var backgroundColor: Int? = null

    constructor(context: Context, unitId: String) {
        this.contextRef = WeakReference(context)
        this.unitId = unitId
    }

    constructor(contextRef: WeakReference<Context>, unitId: String) {
        this.contextRef = contextRef
        this.unitId = unitId
    }

    /**
     * These getters read the impl field directly, so they never create an impl; before load or
     * after destroy they return empty values.
     */
    val creativeIds: List<String>
        get() = impl?.ads?.map { StringUtils.extractSuffix(it.id) } ?: emptyList()

    val creativeId: String
        get() = impl?.sanitizedTxId ?: ""

    val destinationURL: String
        get() = impl?.clickUrl ?: ""

    val isLoaded: Boolean
        get() {
            // This goes through adropPopupAdImpl, so it creates an impl if none exists; it is true
            // only when at least one ad is held.
            return adropPopupAdImpl?.takeIf { it.ads.isNotEmpty() }?.let { true } ?: false
        }

    val txId: String
        /**
         * 팝업 광고 txId를 반환
         */
        get() = impl?.txId ?: ""

    val campaignId: String
        /**
         * 팝업 광고 campaignId를 반환
         */
        get() = impl?.campaignId ?: ""

    /**
     * The impl gets a new weak reference to whatever the context reference still points to, plus a
     * weak reference back to this ad.
     */
    private fun getAdropPopupAdImpl(): AdropPopupAdImpl? {
        if (impl == null) {
            impl =
                AdropPopupAdImpl(
                    contextRef = WeakReference(contextRef.get()),
                    unitId = unitId,
                    adRef = WeakReference(this),
                )
        }
        return impl
    }

    internal val adropPopupAdImpl: AdropPopupAdImpl?
        get() = this.getAdropPopupAdImpl()

    /**
     * 다시 광고를 로드하려면 destroy()를 호출해 기존의 광고를 제거해주어야 합니다.
     */
    fun load() {
        val impl: AdropPopupAdImpl = adropPopupAdImpl ?: return
        // These checks run in order, so an empty unit id is reported even when ads are present.
        // Each failed check reports an INVALID metric and stops the load.
        when {
            impl.unitId.isEmpty() -> {
                impl.reportMetric(
                    AdropMetricCode.INVALID,
                    AdropErrorCode.ERROR_CODE_INVALID_UNIT,
                )
                return
            }

            impl.ads.isNotEmpty() -> {
                impl.reportMetric(
                    AdropMetricCode.INVALID,
                    AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED,
                )
                return
            }

            impl.pending -> {
                impl.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
                return
            }
        }

        if (!AdropInternal.instance.enabled) {
            impl.reportMetric(
                AdropMetricCode.INVALID,
                AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY,
            )
            return
        }

        // An exception from reading the application is reported as an initialization error.
        try {
            AdropInternal.instance.application
        } catch (e: Exception) {
            impl.reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // tryAd is queued before the inactive check, so it runs even when load then stops with
        // ERROR_CODE_AD_INACTIVE.
        AdropInternal.instance.backgroundThreadExecutor.execute(
            tryAd(
                AdropInternal.instance,
                impl,
            ),
        )

        // In production with an inactive config, only unit ids containing "PUBLIC_TEST_UNIT_ID"
        // continue. For example, "PUBLIC_TEST_UNIT_ID_POPUP" passes and any other id is rejected.
        if (Adrop.isProduction() && !AdropInternal.instance.config.isActive) {
            if (!impl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                impl.reportMetric(
                    AdropMetricCode.INVALID,
                    AdropErrorCode.ERROR_CODE_AD_INACTIVE,
                )
                return
            }
        }

        // This is set before loadAd is queued, so a second load or a show made in the meantime
        // gets ERROR_CODE_AD_LOADING.
        impl.pending = true

        AdropInternal.instance.backgroundThreadExecutor.execute(
            loadAd(
                AdropInternal.instance,
                impl,
            ),
        )

        AdropInternal.instance.config.refresh()
    }

    /**
     * 광고를 보여줍니다.
     */
    fun show(activity: Activity) {
        val impl: AdropPopupAdImpl = adropPopupAdImpl ?: return
        // The order matters: pending is reported before shown, shown before empty, and empty
        // before landscape.
        when {
            impl.pending -> {
                impl.reportMetric(AdropMetricCode.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
                return
            }

            // impl.hasShown is set only after a successful show, so each load can be shown only
            // once.
            impl.hasShown -> {
                impl.reportMetric(AdropMetricCode.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_SHOWN)
                return
            }

            impl.ads.isEmpty() -> {
                impl.reportMetric(AdropMetricCode.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
                return
            }

            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                impl.reportMetric(
                    AdropMetricCode.OPEN_INVALID,
                    AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED,
                )
                return
            }
        }

        // If impl.show throws, hasShown stays false and the metric is sent without an error code,
        // so show can be called again.
        try {
            impl.show(activity)
            impl.hasShown = true
        } catch (e: Exception) {
            impl.reportMetric(AdropMetricCode.OPEN_INVALID, null)
        }
    }

    /**
     * 팝업 광고의 링크를 엽니다.
     * @param url 팝업 광고의 링크로 이동합니다. null인 경우, 응답받은 클릭 url로 이동합니다.
     */
    fun open(url: String? = null) {
        // The link falls back from the argument to impl.clickUrl to an empty string, and nothing
        // opens if the context has been collected.
        adropPopupAdImpl?.let { impl ->
            impl.contextRef.get()?.let {
                UrlUtils.openUrl(it, url ?: impl.clickUrl ?: "")
            }
        }
    }

    /**
     * 팝업 광고 닫습니다.
     */
    fun close() {
        // This finishes whichever activity was last recorded in AdropPopupActivityManager, then
        // clears the record so a second close does nothing.
        adropPopupAdImpl?.let { impl ->
            AdropPopupActivityManager.currentActivityRef?.get()?.finish()
            AdropPopupActivityManager.currentActivityRef = null
        }
    }

    /**
     * 광고를 destroy합니다. 광고를 재사용하려면 load를 다시 호출합니다.
     */
    fun destroy() {
        // destroy clears both weak references, schedules each ad's web view for destruction by its
        // id, and finishes the recorded activity. Setting impl to null afterwards makes the next
        // load build a new impl with no ads and fresh flags.
        impl?.let { impl ->
            impl.contextRef.clear()
            impl.adRef.clear()
            impl.ads.forEach { AdropWebViewManager.scheduleDestroy(it.id) }

            AdropPopupActivityManager.currentActivityRef?.get()?.finish()
            AdropPopupActivityManager.currentActivityRef = null
        }
        impl = null
    }
}
