package io.adrop.ads.rewardedAd

import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import io.adrop.ads.AdropInternal
import java.util.WeakHashMap

internal object AdropRewardedAdPlayerViewManager {
    val playerViews = WeakHashMap<String, PlayerView>()

    fun releasePlayer(txId: String) {
        // Removing before releasing means a repeat call with the same txId finds nothing and
        // releases nothing.
        playerViews.remove(txId)?.player?.release();
    }

    // Releases the player on the UI thread, the thread that built it and owns the map
    fun scheduleRelease(txId: String) {
        AdropInternal.getInstance().uiThreadExecutor.execute { releasePlayer(txId) }
    }
}
