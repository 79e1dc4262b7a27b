/*
 * STAND-IN, not the real backfill add-on: the class that Adrop.initialize activates by reflection
 * when the add-on is on the class path. It registers with the SDK through AdropBackfillBridge as
 * the add-on does, and its loader answers from a small table of its own instead of an ad network:
 * only units whose remote config lists this provider reach it, and a provider slot that the table
 * does not hold fails.
 */
package io.adrop.adrop_ads_backfill

import android.app.Activity
import android.webkit.WebView
import io.adrop.ads.AdropBackfillBridge
import io.adrop.ads.backfill.BackfillConfig
import io.adrop.ads.backfill.BackfillFullscreenAdResult
import io.adrop.ads.backfill.BackfillLoader
import io.adrop.ads.backfill.BackfillRewardedAdResult
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.consent.AdropConsentListener
import io.adrop.ads.consent.AdropConsentManager
import io.adrop.ads.consent.AdropConsentResult
import io.adrop.ads.consent.AdropConsentStatus
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.rewardedAd.AdropRewardedAd
import java.util.concurrent.CopyOnWriteArrayList

object AdropBackfill {
    /** The provider type under which the remote config's `backfills` name this add-on's slots. */
    const val PROVIDER = "stub_provider"
    const val VERSION = "0.1.0-stand-in"
    const val ERROR_UNKNOWN_SLOT = 3

    /** The ads of this add-on's slots (a slot is the config string a unit's backfill names). */
    private val slots = mapOf(
        "stub-banner-slot" to AdropAdData(
            id = "backfill_stub-banner-1", asset = null, format = 1, providerType = PROVIDER,
            creative = "<div style='height:100%;background:#6a1b9a;color:#fff'>Backfill banner</div>",
            destinationURL = "https://advertiser.example/landing/backfill-banner",
        ),
        "stub-native-slot" to AdropAdData(
            id = "backfill_stub-native-1", asset = null, creative = null, format = 4, providerType = PROVIDER,
            headline = "Backfill headline", body = "Backfill body text", advertiser = "Backfill Advertiser",
            callToAction = "Open", providerNativeAd = "stub-native-slot",
        ),
    )

    /** What the SDK handed to the add-on's handlers. */
    val webViews = CopyOnWriteArrayList<WebView>()
    @Volatile var refresh: Triple<Boolean?, Int?, Int?>? = null

    val consentManager = object : AdropConsentManager {
        override fun requestConsentInfoUpdate(activity: Activity, listener: AdropConsentListener) =
            listener.onConsentInfoUpdated(AdropConsentResult(AdropConsentStatus.NOT_REQUIRED, canRequestAds = true, canShowPersonalizedAds = true))
    }

    private val loader = object : BackfillLoader {
        override fun loadBanner(config: BackfillConfig, banner: AdropBanner, onSuccess: (AdropAdData) -> Unit, onFailure: (Int, String) -> Unit) =
            answer(config, onFailure) {
                AdropBackfillBridge.setBannerBackfillSession(banner, config.configs[PROVIDER])
                onSuccess(it)
            }

        override fun loadNative(config: BackfillConfig, nativeAd: AdropNativeAd, onSuccess: (AdropAdData) -> Unit, onFailure: (Int, String) -> Unit) =
            answer(config, onFailure, onSuccess)

        override fun loadInterstitial(config: BackfillConfig, interstitialAd: AdropInterstitialAd, onSuccess: (BackfillFullscreenAdResult) -> Unit, onFailure: (Int, String) -> Unit) =
            onFailure(ERROR_UNKNOWN_SLOT, "the stand-in has no full-screen ads")

        override fun loadRewarded(config: BackfillConfig, rewardedAd: AdropRewardedAd, onSuccess: (BackfillRewardedAdResult) -> Unit, onFailure: (Int, String) -> Unit) =
            onFailure(ERROR_UNKNOWN_SLOT, "the stand-in has no full-screen ads")

        private fun answer(config: BackfillConfig, onFailure: (Int, String) -> Unit, onAd: (AdropAdData) -> Unit) {
            val slot = config.configs[PROVIDER]
            val ad = slots[slot] ?: return onFailure(ERROR_UNKNOWN_SLOT, "no backfill ad for slot $slot")
            onAd(ad)
        }
    }

    @JvmStatic
    fun activate() {
        AdropBackfillBridge.registerProviderType(PROVIDER)
        AdropBackfillBridge.setLoader(loader)
        AdropBackfillBridge.setWebViewRegisterHandler { webViews += it }
        AdropBackfillBridge.setRefreshConfigHandler { enabled, interval, maxCount -> refresh = Triple(enabled, interval, maxCount) }
        AdropBackfillBridge.setBannerReleaseHandler { banner, _ -> AdropBackfillBridge.setBannerBackfillSession(banner, null) }
        AdropBackfillBridge.setConsentManager(consentManager)
        AdropBackfillBridge.setBackfillSdkVersion(VERSION)
    }
}
