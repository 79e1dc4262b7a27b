/*
 * Wraps a rewarded ad unit for callers. load() checks state and hands fetching to background
 * tasks, show() presents a loaded ad and stores the reward handler, and destroy() releases
 * references. The state lives in a lazily created AdropRewardedAdImpl, which holds this wrapper
 * only through a WeakReference. The public properties read the loaded ad's id and campaign id from
 * it. Calls are expected in the order load, show, destroy.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference

class AdropRewardedAd internal constructor(
    private val contextRef: WeakReference<Context>,
    unitId: String
) {
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    internal var adUnit = AdUnit(unitId, AdUnitFormat.REWARDED)

    var rewardedAdListener: AdropRewardedAdListener? = null
    private var _adropRewardedAdImpl: AdropRewardedAdImpl? = null

    /**
     * Reads false when there is no impl or no request ad, or when the ad id is empty.
     */
    val isLoaded: Boolean
        get() = !_adropRewardedAdImpl?.requestAd?.id.isNullOrEmpty()
    /**
     * Both creativeId and campaignId fall back to an empty string when no impl exists.
     */
    val creativeId: String
        get() = _adropRewardedAdImpl?.let { StringUtils.extractSuffix(it.requestAd?.id) } ?: ""
    val txId: String
        get() = _adropRewardedAdImpl?.requestAd?.id ?: ""
    val campaignId: String
        get() = _adropRewardedAdImpl?.let { StringUtils.getAfterColon(it.requestAd?.cpId) } ?: ""

    // Created lazily on first access
    internal val adropRewardedAdImpl: AdropRewardedAdImpl?
        get() {
            if (_adropRewardedAdImpl == null) {
                _adropRewardedAdImpl = AdropRewardedAdImpl(
                    WeakReference(contextRef.get()),
                    unitId,
                    WeakReference(this)
                )
            }
            return _adropRewardedAdImpl
        }

    val unitId: String get() = adUnit.id

    fun load() {
        val adropRewardedAdImpl = adropRewardedAdImpl ?: return

        var errorCode: AdropErrorCode? = null
        // The checks run in order: empty unit id, then an ad already loaded, then a fetch in
        // flight. Only the first match is reported as INVALID, and load() then returns.
        if (adropRewardedAdImpl.adUnitId.isEmpty()) {
            errorCode = AdropErrorCode.ERROR_CODE_INVALID_UNIT
        } else if (adropRewardedAdImpl.requestAd?.id?.isNotEmpty() == true) {
            errorCode = AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
        } else if(adropRewardedAdImpl.loading) {
            errorCode = AdropErrorCode.ERROR_CODE_AD_LOADING
        }

        errorCode?.let {
            adropRewardedAdImpl.reportMetric(AdropMetricCode.INVALID, it)
            return
        }

        val adropInternal = AdropInternal.getInstance()
        if (!adropInternal.enabled) {
            adropRewardedAdImpl.reportMetric(
                AdropMetricCode.INVALID,
                AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY
            )
            return
        }

        try {
            // The value is read only to see whether it throws. A throw is reported as
            // ERROR_CODE_INITIALIZE.
            adropInternal.application
        } catch (e: Exception) {
            adropRewardedAdImpl.reportMetric(
                AdropMetricCode.INVALID,
                AdropErrorCode.ERROR_CODE_INITIALIZE
            )
            return
        }

        // tryAdTask is queued before the inactive check, so it still runs when that check returns
        // early.
        adropInternal.backgroundThreadExecutor.execute(tryAdTask(adropInternal, adropRewardedAdImpl))

        if (Adrop.isProduction && !adropInternal.config.active) {
            // Public test units are still served when ads are inactive
            if (!adropRewardedAdImpl.adUnitId.contains("PUBLIC_TEST_UNIT_ID")) {
                adropRewardedAdImpl.reportMetric(
                    AdropMetricCode.INVALID,
                    AdropErrorCode.ERROR_CODE_AD_INACTIVE
                )
                return
            }
        }

        // loading is set before loadTask is queued, so a second load() during the fetch reports
        // ERROR_CODE_AD_LOADING. config.refresh() runs after the task is queued.
        adropRewardedAdImpl.loading = true
        adropInternal.backgroundThreadExecutor.execute(loadTask(adropInternal, adropRewardedAdImpl))
        adropInternal.config.refresh()
    }

    fun show(fromActivity: Activity, userDidEarnRewardHandler: (Int, Int) -> Unit) {
        val adropRewardedAdImpl = adropRewardedAdImpl ?: return

        var errorCode: AdropErrorCode? = null
        // hasShown is set after a successful show, so a second show() reports ERROR_CODE_AD_SHOWN.
        if (adropRewardedAdImpl.loading) {
            // A load still in flight takes priority over an ad that has already been shown or an
            // empty ad.
            errorCode = AdropErrorCode.ERROR_CODE_AD_LOADING
        } else if (adropRewardedAdImpl.hasShown) {
            errorCode = AdropErrorCode.ERROR_CODE_AD_SHOWN
        } else if (adropRewardedAdImpl.requestAd?.id.isNullOrEmpty()) {
            errorCode = AdropErrorCode.ERROR_CODE_AD_EMPTY
        }

        errorCode?.let {
            adropRewardedAdImpl.reportMetric(AdropMetricCode.OPEN_INVALID, it)
            return
        }

        try {
            // The handler is stored before show() runs. If show() throws, hasShown stays false and
            // OPEN_INVALID is reported with no error code.
            adropRewardedAdImpl.rewardCallback = userDidEarnRewardHandler
            adropRewardedAdImpl.show(fromActivity)
            adropRewardedAdImpl.hasShown = true
        } catch (e: Exception) {
            adropRewardedAdImpl.reportMetric(AdropMetricCode.OPEN_INVALID, null)
        }
    }

    fun destroy() {
        // Clearing the impl's references and the reward callback lets the activity, wrapper and
        // handler be collected. The web view and player are scheduled for release under the loaded
        // ad's id.
        adropRewardedAdImpl?.let {
            it.contextRef.clear()
            it.adRef.clear()
            it.rewardCallback = null

            it.requestAd?.id?.let { key ->
                AdropWebViewManager.scheduleDestroy(key)
                PlayerViewManager.scheduleRelease(key)
            }
        }

        // Dropping the impl means a later property read builds a fresh, empty one.
        _adropRewardedAdImpl = null
        contextRef.clear()
    }
}
