/*
 * Declares how a backfill source loads each ad format from a BackfillConfig into the matching
 * Adrop ad object. Results arrive through callbacks, not return values. Failures use an (Int,
 * String) callback, the shape that BackfillFailureLambda accepts, which maps them to Adrop error
 * codes.
 */
package io.adrop.ads.backfill

import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.rewardedAd.AdropRewardedAd

interface BackfillLoader {
    /**
     * Banner and native loads return plain AdropAdData on success.
     */
    fun loadBanner(
        config: BackfillConfig,
        banner: AdropBanner,
        onSuccess: (data: AdropAdData) -> Unit,
        onFailure: (errorCode: Int, errorMessage: String) -> Unit
    )
    fun loadNative(
        config: BackfillConfig,
        nativeAd: AdropNativeAd,
        onSuccess: (data: AdropAdData) -> Unit,
        onFailure: (errorCode: Int, errorMessage: String) -> Unit
    )
    /**
     * Fullscreen formats return their own result types: BackfillFullscreenAdResult for
     * interstitial and BackfillRewardedAdResult for rewarded.
     */
    fun loadInterstitial(
        config: BackfillConfig,
        interstitialAd: AdropInterstitialAd,
        onSuccess: (result: BackfillFullscreenAdResult) -> Unit,
        onFailure: (errorCode: Int, errorMessage: String) -> Unit
    )
    fun loadRewarded(
        config: BackfillConfig,
        rewardedAd: AdropRewardedAd,
        onSuccess: (result: BackfillRewardedAdResult) -> Unit,
        onFailure: (errorCode: Int, errorMessage: String) -> Unit
    )
}
