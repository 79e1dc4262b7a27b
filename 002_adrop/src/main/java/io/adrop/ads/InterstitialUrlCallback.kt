package io.adrop.ads

import io.adrop.ads.interstitial.AdropInterstitialAdActivity

/**
 * 전달받은 값을 전면 광고 Activity 에 넘깁니다.
 */
internal class InterstitialUrlCallback(
    private val activity: AdropInterstitialAdActivity
) : (String) -> Unit {

    /**
     * Forwards the string unchanged to the bound activity.
     */
    override fun invoke(url: String) {
        AdropInterstitialAdActivity.handleUrl(activity, url)
    }
}
