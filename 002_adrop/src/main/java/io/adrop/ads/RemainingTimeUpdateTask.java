/*
 * On each Timer tick, hands a countdown update to the SDK executor. The update pushes the
 * remaining whole seconds of the rewarded video into the activity's web view script and cancels
 * the activity's remain timer once the count reaches zero.
 */
package io.adrop.ads;

import android.webkit.WebView;

import androidx.media3.common.Player;

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;

import org.jetbrains.annotations.NotNull;

import java.util.Timer;
import java.util.TimerTask;

public final class RemainingTimeUpdateTask extends TimerTask {

    @NotNull
    public final Player player;
    @NotNull
    public final AdropRewardedAdActivity activity;

    public RemainingTimeUpdateTask(@NotNull Player player, @NotNull AdropRewardedAdActivity activity) {
        this.player = player;
        this.activity = activity;
    }

    public static final void updateRemainingTime(Player player, AdropRewardedAdActivity activity) {
        // Rounds up, so a partial second still counts. For example, duration 30000 and position
        // 12400 give 17600 / 1000.0 = 17.6, which becomes 18.
        int remainingSeconds = (int) Math.ceil((player.getDuration() - player.getCurrentPosition()) / 1000.0);
        // A negative count, such as a position past the duration, skips both the script call and
        // the timer cancel.
        if (remainingSeconds >= 0) {
            WebView webView = WebViewRegistry.INSTANCE.getWebView(activity.txId);
            if (webView != null) {
                webView.evaluateJavascript("updateRemainingTime(" + remainingSeconds + ')',
                        result -> onScriptResult(result));
            }
            Timer timer;
            // At zero the script still receives 0 first, then the timer is cancelled so no further
            // ticks arrive.
            if (remainingSeconds == 0 && (timer = activity.remainTimer) != null) {
                timer.cancel();
            }
        }
    }

    public static final void onScriptResult(String result) {}

    @Override
    public final void run() {
        // run itself executes on the Timer's thread and only hands off the work. The SDK singleton
        // is looked up, and built if needed, on each tick.
        AdropSdk.Companion.getInstance().getExecutor()
                .execute(() -> updateRemainingTime(player, activity));
    }
}
