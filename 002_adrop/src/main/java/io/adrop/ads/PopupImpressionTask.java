/*
 * A TimerTask for one creative index; it runs on its Timer's own thread, not the main thread. If
 * the activity is finishing or destroyed, a run shuts down the activity's delayTimer. Otherwise,
 * when this creative is the one in view, it sends action 4000 and the creative's id to the
 * activity's ResultReceiver under result code 1004.
 */
package io.adrop.ads;

import android.os.Bundle;
import android.os.ResultReceiver;

import io.adrop.ads.popupAd.AdropPopupAdActivity;

import org.jetbrains.annotations.NotNull;

import java.util.Timer;
import java.util.TimerTask;

public final class PopupImpressionTask extends TimerTask {
    @NotNull
    public final AdropPopupAdActivity activity;
    /**
     * Must be a valid index into creatives, or the get() below throws.
     */
    public final int adIndex;

    public PopupImpressionTask(@NotNull AdropPopupAdActivity activity, int adIndex) {
        this.activity = activity;
        this.adIndex = adIndex;
    }

    @Override
    public final void run() {
        // A finishing or destroyed activity cancels and clears the timer, which stops every task
        // scheduled on it.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            Timer timer = this.activity.delayTimer;
            if (timer != null) {
                timer.cancel();
            }
            this.activity.delayTimer = null;
            return;
        }
        // Only report when this ad is the one currently shown.
        int firstVisible = this.activity.getFirstVisiblePosition();
        int creativeCount = this.activity.creatives.size();
        // Position wraps by creative count: with 3 creatives, position 7 maps to index 1.
        // Creatives must be non-empty.
        if ((firstVisible % creativeCount) != this.adIndex) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("Adrop_popup_Ad_Action", 4000);
        bundle.putString("popup_ad_tx_id", this.activity.creatives.get(this.adIndex).getId());
        ResultReceiver resultReceiver = this.activity.resultReceiver;
        if (resultReceiver != null) {
            // Without a receiver nothing is reported.
            resultReceiver.send(1004, bundle);
        }
    }
}
