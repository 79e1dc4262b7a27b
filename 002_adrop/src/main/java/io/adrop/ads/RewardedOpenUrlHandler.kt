/*
 * Forwards each URL to the activity's static sendOpenUrl, passing the bound activity explicitly as
 * its first argument.
 */
package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/**
 * Adapts a URL callback so that opened links are forwarded through this activity.
 */
class RewardedOpenUrlHandler(private val activity: AdropRewardedAdActivity) : ((String) -> Unit) {
    override fun invoke(url: String) {
        AdropRewardedAdActivity.sendOpenUrl(activity, url)
    }
}
