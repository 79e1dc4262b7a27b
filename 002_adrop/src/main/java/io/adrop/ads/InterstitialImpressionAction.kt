/*
 * Gives a caller a () -> Boolean that touches the activity only while it is still running and
 * open, so a late call leaves a finished screen alone.
 */
package io.adrop.ads

import io.adrop.ads.interstitial.AdropInterstitialAdActivity

/**
 * 액티비티가 종료되지 않았고 닫히지 않았으면 sendAction(2000)을 호출하고 true 반환
 */
internal class InterstitialImpressionAction(private val activity: AdropInterstitialAdActivity): () -> Boolean {
    override fun invoke(): Boolean {
        // Returning false means sendAction was not called because the activity is finishing,
        // destroyed or closed.
        return if (!activity.isFinishing && !activity.isDestroyed && !activity.closed) {
            activity.sendAction(2000)
            true
        } else {
            false
        }
    }
}
