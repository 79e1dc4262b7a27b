package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdOutcomeForwarder
import io.adrop.ads.AdResultForwarder
import io.adrop.ads.AdEventType
import io.adrop.ads.AdFormat
import io.adrop.ads.AdUnit
import io.adrop.ads.AdropBackfillBridge
import io.adrop.ads.AdropSdk
import io.adrop.ads.RewardForwarder
import io.adrop.ads.RewardedAdReceiver
import io.adrop.ads.SharedServices
import io.adrop.ads.VideoPlayerRegistry
import io.adrop.ads.WebViewRegistry
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropPaidEventListener
import java.lang.ref.WeakReference

/**
 * AdropRewardedAd facilitates the use of rewarded video ads.
 *
 * Usage example:
 * ```
 * val rewardedAd = AdropRewardedAd(context, "rewardedUnitId")
 *
 * // For server-side verification, configure server-side verification options via [serverSideVerificationOptions].
 * rewardedAd.serverSideVerificationOptions = serverSideVerificationOptions
 *
 * // For impression tracking, set a [AdropPaidEventListener] via [paidEventListener].
 * rewardedAd.paidEventListener = paidEventListener
 *
 * // To load a rewarded ad, configure an [AdropRewardedAdListener] via [rewardedAdListener] and call [load].
 * rewardedAd.rewardedAdListener = rewardedAdListener
 * rewardedAd.load()
 *
 * // To show a rewarded ad, use [isLoaded] to check availability and call [show].
 * if (rewardedAd.isLoaded()) {
 *   rewardedAd.show(activity) { _, _ ->
 *     // Reward the user
 *   }
 * }
 * ```
 */
class AdropRewardedAd(private val contextRef: WeakReference<Context>, unitId: String) {
    /** The internal implementation instance for rewarded ad usage. */
    private var _adropRewardedAdImpl: RewardedAdReceiver? = null

    /** The AdropRewardedAdListener to receive callbacks. */
    var rewardedAdListener: AdropRewardedAdListener? = null

    /** The configured [ServerSideVerificationOptions] used when loading an ad. */
    var serverSideVerificationOptions: ServerSideVerificationOptions? = null

    /** The listener for paid event (impression). */
    var paidEventListener: AdropPaidEventListener<AdropRewardedAd>? = null

    /**
     * The context is held only weakly, so this ad does not keep an Activity alive.
     */
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    /**
     * The context held by the implementation of this ad, if it exists.
     */
    val context: Context? get() = _adropRewardedAdImpl?.contextRef?.get()

    /**
     * The ad unit of this rewarded ad.
     */
    internal var adUnit: AdUnit = AdUnit(id = unitId, format = AdFormat.REWARDED)

    /**
     * Returns the unitId for this rewarded ad container.
     */
    fun getUnitId(): String = adUnit.id

    /**
     * Returns the load state for this rewarded ad. This property becomes true when
     * an activated ad exists for this container.
     */
    fun isLoaded(): Boolean = _adropRewardedAdImpl?.hasValidAd() ?: false

    /**
     * Returns the ad ID of the creative used for this rewarded ad.
     *
     * This value is available only after the rewarded ad has loaded successfully.
     * Before that point, or when no rewarded ad data is present, this returns an empty string.
     */
    fun getCreativeId(): String = _adropRewardedAdImpl?.adData?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""

    /**
     * Returns the transaction ID of the rewarded ad.
     *
     * This value is available only after the rewarded ad has loaded successfully.
     * Before that point, or when no rewarded ad data is present, this returns an empty string.
     */
    fun getTxId(): String = _adropRewardedAdImpl?.adData?.id ?: ""

    /**
     * Returns the campaign ID returned as part of this rewarded ad's data.
     *
     * This value is available only after the rewarded ad has loaded successfully.
     * Before that point, or when no rewarded ad data is present, this returns an empty string.
     */
    fun getCampaignId(): String = _adropRewardedAdImpl?.adData?.cpId?.substringAfter(":") ?: ""

    /**
     * Returns whether this rewarded ad was filled by a backfill source.
     *
     * Before the rewarded ad has loaded this returns `false`.
     */
    val isBackfilled: Boolean get() = _adropRewardedAdImpl?.isBackfill ?: false

    /**
     * Returns the browser target of the loaded creative. Default `0`.
     */
    fun getBrowserTarget(): Int = _adropRewardedAdImpl?.adData?.browserTarget ?: 0
    /**
     * Both values are null until an ad has loaded.
     */
    fun getCampaignStartTime(): Long? = _adropRewardedAdImpl?.adData?.campaignStartTime
    fun getCampaignEndTime(): Long? = _adropRewardedAdImpl?.adData?.campaignEndTime

    /**
     * Return the RewardedAdReceiver for external API.
     * Create the implement object when it is not available.
     *
     * @return the implement RewardedAdReceiver object
     */
    internal val adropRewardedAdImpl: RewardedAdReceiver?
        get() {
            // The receiver is created lazily on first use. If the context has already been
            // collected or cleared, it is built with a null context.
            if (_adropRewardedAdImpl == null) {
                _adropRewardedAdImpl = RewardedAdReceiver(contextRef.get(), getUnitId(), this)
            }
            return _adropRewardedAdImpl
        }

    /**
     * Loads a rewarded ad. The listener should be set before loading an ad.
     */
    fun load() {
        adropRewardedAdImpl?.apply {
            when {
                // The guards run in a fixed order: an empty unit id is reported before a duplicate
                // load, and a duplicate load before an in-progress load.
                unitId.isEmpty() -> {
                    postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
                    return
                }
                hasValidAd() -> {
                    postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED)
                    return
                }
                loading -> {
                    postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
                    return
                }
            }

            // Set before any request is dispatched, so a second load() made before this one
            // finishes hits the loading guard and gets ERROR_CODE_AD_LOADING.
            loading = true
            // A registered backfill loader takes precedence over the regular ad request.
            val backfillLoader = SharedServices.rewardedBackfillLoader
            val rewardedAd = rewardedAdRef.get()
            // A registered backfill loader is used only while this ad object is still reachable
            // through rewardedAdRef; otherwise the regular country and initialization checks
            // apply.
            if (backfillLoader != null && rewardedAd != null) {
                backfillLoader.invoke(rewardedAd, AdResultForwarder(this))
                AdropSdk.getInstance().inventory.refreshIfDue()
                return
            } else if (AdropSdk.getInstance().enabled) {
                if (AdropSdk.getInstance().isInitialized()) {
                    val isPublicTestUnit = unitId.contains("PUBLIC_TEST_UNIT_ID")
                    // The inactive-inventory check applies only in production, and unit ids
                    // containing PUBLIC_TEST_UNIT_ID skip it.
                    if (Adrop.isProduction && !AdropSdk.getInstance().inventory.isEnabled() && !isPublicTestUnit) {
                        loading = false
                        postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                        AdropSdk.getInstance().inventory.refreshIfDue()
                        return
                    }
                    AdropSdk.getInstance().loadAd(unitId, "", AdOutcomeForwarder(this))
                    AdropSdk.getInstance().inventory.refreshIfDue()
                } else {
                    loading = false
                    postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                    return
                }
            } else {
                loading = false
                postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }
        }
    }

    /**
     * Displays the rewarded ad.
     *
     * @param fromActivity An activity context to present the rewarded ad.
     * @param userDidEarnRewardHandler A block that is called when the user should receive their reward.
     */
    fun show(fromActivity: Activity, userDidEarnRewardHandler: (Int, Int) -> Unit) {
        adropRewardedAdImpl?.apply {
            when {
                // A load in progress is reported first, then a repeated show, then a missing ad,
                // so each call gets exactly one OPEN_INVALID event.
                loading -> {
                    postEvent(AdEventType.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_LOADING)
                    return
                }
                hasShown -> {
                    postEvent(AdEventType.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_SHOWN)
                    return
                }
                !hasValidAd() -> {
                    postEvent(AdEventType.OPEN_INVALID, AdropErrorCode.ERROR_CODE_AD_EMPTY)
                    return
                }
            }

            try {
                // The reward handler is stored before presenting, so it is already set when the
                // presented ad delivers a reward.
                rewardListener = userDidEarnRewardHandler
                if (isBackfill) {
                    val rewardedShowHandler = rewardedAdRef.get()?.let { AdropBackfillBridge.getRewardedShowHandler(it) }
                    if (rewardedShowHandler != null) {
                        rewardedShowHandler(fromActivity, RewardForwarder(this))
                        // hasShown is set only after presentation was handed off. A missing
                        // handler or a thrown exception leaves it false, so show() can be called
                        // again.
                        hasShown = true
                    } else {
                        postEvent(AdEventType.OPEN_INVALID, null)
                    }
                } else {
                    launchRewardedActivity(fromActivity)
                    hasShown = true
                }
            } catch (_: Exception) {
                postEvent(AdEventType.OPEN_INVALID, null)
            }
        }
    }

    /**
     * Tears down this rewarded ad and releases all held resources.
     *
     * If the ad is currently opened, releasing its data is deferred until it closes.
     * Otherwise the ad data is released immediately.
     */
    fun destroy() {
        paidEventListener = null
        // If no receiver exists yet, this getter creates one just so it can be torn down.
        adropRewardedAdImpl?.apply {
            // The show handler is looked up by the rewarded ad, so it must be cleared before
            // rewardedAdRef is cleared; after that, get() returns null and the handler can no
            // longer be found.
            rewardedAdRef.get()?.let { AdropBackfillBridge.clearRewardedShowHandler(it) }
            contextRef.clear()
            rewardedAdRef.clear()
            rewardListener = null
            // While the ad is open, its data stays in place and pendingClose marks the release for
            // later. Otherwise the web view and video player are released right away by the ad id.
            if (opened) {
                pendingClose = true
            } else {
                val adData = this.adData
                val id = adData?.id

                if (adData != null && id != null) {
                    WebViewRegistry.scheduleRelease(id)
                    VideoPlayerRegistry.releasePlayerAsync(id)
                }

                this.adData = null
            }
        }

        // Dropping the receiver means later calls build a fresh one. Because contextRef is
        // cleared, that new receiver gets no context.
        _adropRewardedAdImpl = null
        contextRef.clear()
    }
}
