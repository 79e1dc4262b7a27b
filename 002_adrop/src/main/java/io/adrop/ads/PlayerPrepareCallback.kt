/*
 * Handles the result of preparing a rewarded ad. It clears the owner's loading flag, then does one
 * of three things. If the context is gone, it schedules a release. If there is an error code, it
 * marks the ad invalid. Otherwise it registers a paused player view for the url and reports the ad
 * valid.
 */
package io.adrop.ads

import android.content.Context
import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.ui.PlayerView
import io.adrop.ads.model.AdropErrorCode

@OptIn(UnstableApi::class)
internal class PlayerPrepareCallback(
    private val owner: RewardedAdReceiver,
    private val txId: String,
    private val context: Context,
    private val url: String
) : (AdropErrorCode?) -> Unit {
    override fun invoke(code: AdropErrorCode?) {
        owner.loading = false
        // A cleared context reference means the owner is gone, so no event is posted and only the
        // release for txId is scheduled.
        if (owner.contextRef.get() == null) {
            WebViewRegistry.scheduleRelease(txId)
        } else if (code != null) {
            owner.adData = null
            owner.postEvent(AdEventType.INVALID, code)
        } else {
            val map = VideoPlayerRegistry.playerViews
            // A view already registered for txId is kept, not replaced; an empty id or url skips
            // player setup but still reports VALID.
            if (map[txId] == null && txId.isNotEmpty() && url.isNotEmpty()) {
                val uri = try {
                    Uri.parse(url)
                } catch (_: Exception) {
                    // skip player setup for an unparsable url
                    null
                }
                if (uri != null) {
                    val player = ExoPlayer.Builder(context).build()
                    // Urls containing .m3u8 play through an HLS source over HTTP; any other url is
                    // set as a plain media item.
                    if (url.contains(".m3u8")) {
                        val dataSourceFactory = DefaultHttpDataSource.Factory()
                        val hlsSource = HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(MediaItem.fromUri(uri))
                        player.setMediaSource(hlsSource)
                    } else {
                        player.setMediaItem(MediaItem.Builder().setUri(uri).build())
                    }
                    player.prepare()
                    player.playWhenReady = false
                    val playerView = PlayerView(context)
                    playerView.player = player
                    playerView.useController = false
                    map[txId] = playerView
                }
            }
            owner.postEvent(AdEventType.VALID, null)
        }
    }
}
