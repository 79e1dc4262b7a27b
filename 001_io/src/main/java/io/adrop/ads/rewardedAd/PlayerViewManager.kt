/*
 * Keeps PlayerView instances by transaction id so that one can later be removed and its player
 * released.
 */
package io.adrop.ads.rewardedAd

import androidx.media3.ui.PlayerView
import io.adrop.ads.AdropInternal
import java.util.WeakHashMap

object PlayerViewManager {

    internal val playerViews: MutableMap<String, PlayerView> = WeakHashMap()

    private fun releasePlayer(txId: String) {
        val playerView = playerViews.remove(txId)
        playerView?.player?.release()
    }

    /**
     * Returns at once; the removal and release run later on the UI thread executor.
     */
    fun scheduleRelease(txId: String) {
        AdropInternal.getInstance().uiThreadExecutor.execute {
            releasePlayer(txId)
        }
    }
}
