/*
 * Player listener for the rewarded activity. When playback reaches STATE_ENDED, it flags the
 * activity's playback as ended and gives up audio focus. Other states only reach the interface's
 * default method.
 */
package io.adrop.ads;

import androidx.media3.common.Player;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import org.jetbrains.annotations.NotNull;

public final class RewardedPlaybackListener implements Player.Listener {

    @NotNull
    public final AdropRewardedAdActivity activity;

    public RewardedPlaybackListener(@NotNull AdropRewardedAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        if (playbackState == Player.STATE_ENDED) {
            activity.playbackEnded = true;
            activity.abandonAudioFocus();
        }
    }
}
