/*
 * Closes a rewarded ad screen once: it reports result code 3002, finishes the activity and frees
 * its cached WebView and video player.
 */
package io.adrop.ads

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

class RewardedAdCloseLambda(private val activity: AdropRewardedAdActivity) : (() -> Unit) {
    override fun invoke() {
    // The finished flag makes repeated close calls do nothing, so the result is sent only once.
    if (!activity.finished) {
      activity.finished = true
      activity.impressionDebouncer.cancel()
      activity.sendResultCode(3002)
      activity.finish()

      WebViewRegistry.scheduleRelease(activity.txId)
      VideoPlayerRegistry.releasePlayerAsync(activity.txId)
    }
  }
}
