/*
 * Maps ad IDs to PlayerViews so a player can be released by ID; the async variant runs the release
 * on the SDK executor.
 */
package io.adrop.ads

import androidx.media3.ui.PlayerView
import java.util.WeakHashMap

internal object VideoPlayerRegistry {
    val playerViews = WeakHashMap<String, PlayerView>()

    fun releasePlayer(txId: String) {
        playerViews.remove(txId)?.player?.release()
    }

    fun releasePlayerAsync(txId: String) {
        AdropSdk.getInstance().executor.execute {
            releasePlayer(txId)
        }
    }
}
