package io.adrop.ads

import android.app.Activity
import android.app.Application
import android.webkit.WebView

import io.adrop.ads.backfill.BackfillLoader
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.consent.AdropConsentManager
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropAdValue
import io.adrop.ads.model.AdropAdValuePrecision
import io.adrop.ads.model.AdropPaidEventListener
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdViewHandler
import io.adrop.ads.nativeAd.AdropNativeAdViewHandlerRegistry
import io.adrop.ads.rewardedAd.AdropRewardedAd

/**
 * SDK internal bridge object for backfill providers.
 */
@Suppress("UNUSED")
object AdropBackfillBridge {

    /**
     * Application context of the initialised SDK.
     * Returns null if the SDK is not yet initialised.
     */
    @JvmStatic
    fun getContext(): Application? = runCatching {
        // Any exception while reading the SDK instance also yields null, not only an uninitialised
        // SDK.
        AdropSdk.getInstance().takeIf { it.isInitialized() }?.getContext()
    }.getOrNull()

    @JvmStatic
    fun setWebViewRegisterHandler(handler: (WebView) -> Unit) {
        // Only one handler is kept; each call replaces the previous one.
        WebViewRegistration.handler = handler
    }

    @JvmStatic
    fun setRefreshConfigHandler(handler: (Boolean?, Int?, Int?) -> Unit) {
        RefreshConfigHolder.listener = handler
    }

    /**
     * Replace the ad data of an existing [AdropNativeAd].
     */
    @JvmStatic
    fun updateNativeAdData(nativeAd: AdropNativeAd, newAdData: AdropAdData): Boolean {
        // Any exception from the assignment is reported as false instead of being thrown to the
        // provider.
        return try {
            nativeAd.controller.adData = newAdData
            true
        } catch (_: Exception) {
            false
        }
    }

    @JvmStatic
    fun setBannerReleaseHandler(handler: (AdropBanner, Boolean) -> Unit) {
        BannerReleaseHandler.handler = handler
    }

    /** Attach an opaque provider session to a banner. */
    @JvmStatic
    fun setBannerBackfillSession(banner: AdropBanner, session: Any?) {
        banner.backfillSession = session
    }

    /** Read a banner's opaque provider session. */
    @JvmStatic
    fun getBannerBackfillSession(banner: AdropBanner): Any? = banner.backfillSession

    /** Set a banner's transaction id. */
    @JvmStatic
    fun setBannerTxId(banner: AdropBanner, txId: String) {
        banner.internalSetTxId(txId)
    }

    /** Set the consent manager used by the SDK. */
    @JvmStatic
    fun setConsentManager(manager: AdropConsentManager) {
	    Adrop.setConsentManager(manager)
    }

    /** Set the version of the backfill SDK. */
    @JvmStatic
    fun setBackfillSdkVersion(version: String) {
        LazyServiceRegistry.backfillSdkVersion = version
    }

    /**
     * Register the active backfill loader and install the default handlers
     * that are not set yet.
     */
    @JvmStatic
    fun setLoader(loader: BackfillLoader) {
        // The loader is always replaced, but each hook is filled only while null, so hooks set
        // earlier survive later setLoader calls.
        BackfillStore.backfillLoader = loader
        if (SharedServices.bannerBackfillLoader == null) SharedServices.bannerBackfillLoader = BannerLoadBinder
        if (SharedServices.nativeBackfillLoader == null) SharedServices.nativeBackfillLoader = NativeAdLoadHandler
        if (SharedServices.interstitialBackfillLoader == null) SharedServices.interstitialBackfillLoader = InterstitialAdLoadHandler
        if (SharedServices.rewardedBackfillLoader == null) SharedServices.rewardedBackfillLoader = RewardedAdLoadHandler.INSTANCE
    }

    /**
     * Register a backfill provider type once.
     */
    @JvmStatic
    fun registerProviderType(providerType: String) {
        // Repeated registration of the same type is a no-op, so the list holds no duplicates.
        if (!BackfillStore.providerTypes.contains(providerType)) {
            BackfillStore.providerTypes.add(providerType)
        }
    }

    // -------------- Native Ad per-provider view handlers --------------

    /**
     * Register the active backfill's per-provider [AdropNativeAdViewHandler].
     */
    @JvmStatic
    fun registerNativeAdViewHandler(handler: AdropNativeAdViewHandler) {
        AdropNativeAdViewHandlerRegistry.register(handler)
    }

    /**
     * AdropNativeAd ↔ backfill native ad binder helpers.
     */

    @JvmStatic
    fun getBackfillNativeAd(nativeAd: AdropNativeAd): Any? {
        return BackfillStore.backfillNativeAds[nativeAd]
    }

    @JvmStatic
    fun setBackfillNativeAd(nativeAd: AdropNativeAd, backfillAd: Any?) {
        // Passing null removes the entry, so the cache holds no null values and a read after
        // clearing returns null.
        if (backfillAd != null) {
            BackfillStore.backfillNativeAds[nativeAd] = backfillAd
        } else {
            BackfillStore.backfillNativeAds.remove(nativeAd)
        }
    }

    /** Backfill-interstitial show handler. */
    @JvmStatic
    fun getInterstitialShowHandler(interstitialAd: AdropInterstitialAd): ((Activity) -> Unit)? =
        BackfillStore.interstitialShowHandlers[interstitialAd] as ((Activity) -> Unit)?

    @JvmStatic
    fun clearInterstitialShowHandler(interstitialAd: AdropInterstitialAd) {
        // After removal, getInterstitialShowHandler returns null for this ad.
        BackfillStore.interstitialShowHandlers.remove(interstitialAd)
    }

    /** Backfill-rewarded show handler. */
    @JvmStatic
    fun getRewardedShowHandler(rewardedAd: AdropRewardedAd): ((Activity, (Int, Int) -> Unit) -> Unit)? =
        BackfillStore.rewardedShowHandlers[rewardedAd] as ((Activity, (Int, Int) -> Unit) -> Unit)?

    @JvmStatic
    fun clearRewardedShowHandler(rewardedAd: AdropRewardedAd) {
        BackfillStore.rewardedShowHandlers.remove(rewardedAd)
    }

    /**
     * Current externalUid for AdValue; null when empty or SDK uninitialized.
     */
    private fun currentExternalUid(): String? {
        val sdk = AdropSdk.getInstance()
        // Before initialisation the inventory is not read at all.
        if (!sdk.isInitialized()) return null
        val externalUid = sdk.inventory.externalUid
        // An empty externalUid is reported as null, never as an empty string.
        return if (externalUid.isEmpty()) null else externalUid
    }

    /**
     * Dispatch a provider-delivered paid event onto the matching Adrop ad's
     * [AdropPaidEventListener]. Only backfilled ads receive the notification.
     *
     * `precision`: `1` = ESTIMATED, `2` = PUBLISHER_PROVIDED, `3` = PRECISE;
     * anything else → `UNKNOWN`.
     */
    @JvmStatic
    fun notifyPaidEvent(
        ad: Any,
        valueMicros: Long,
        currencyCode: String,
        precision: Int,
        adSourceName: String?,
        network: String,
    ) {
        // Codes outside 1 to 3, for example 0 or 4, map to UNKNOWN rather than failing.
        val adValuePrecision = when (precision) {
            1 -> AdropAdValuePrecision.ESTIMATED
            2 -> AdropAdValuePrecision.PUBLISHER_PROVIDED
            3 -> AdropAdValuePrecision.PRECISE
            else -> AdropAdValuePrecision.UNKNOWN
        }
        // The externalUid is read at dispatch time, so a later change to it applies to later
        // events.
        val adValue = AdropAdValue(network, adSourceName, valueMicros, currencyCode, adValuePrecision, currentExternalUid())
        // Ads of other types, ads that are not backfilled, and ads without a listener are dropped
        // silently.
        when (ad) {
            is AdropBanner -> if (ad.isBackfilled) ad.paidEventListener?.onPaidEvent(ad, adValue)
            is AdropNativeAd -> if (ad.isBackfilled) ad.paidEventListener?.onPaidEvent(ad, adValue)
            is AdropInterstitialAd -> if (ad.isBackfilled) ad.paidEventListener?.onPaidEvent(ad, adValue)
            is AdropRewardedAd -> if (ad.isBackfilled) ad.paidEventListener?.onPaidEvent(ad, adValue)
        }
    }
}
