/*
 * Timer task that ends a quest load that took too long. If the activity's page has not loaded, it
 * shows a failure toast and closes the activity.
 */
package io.adrop.ads;

import android.widget.Toast;

import io.adrop.ads.banner.AdropQuestActivity;

import java.util.TimerTask;

public final class QuestLoadTimeoutTask extends TimerTask {
    public final AdropQuestActivity activity;

    public QuestLoadTimeoutTask(AdropQuestActivity adropQuestActivity) {
        this.activity = adropQuestActivity;
    }

    public static final void showLoadingFailedToast(AdropQuestActivity activity) {
        Toast.makeText(activity, R.string.adrop_quest_loading_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void run() {
        // Once the page has loaded, the timeout does nothing: no failure toast and no close.
        if (activity.pageLoaded) {
            return;
        }
        // The toast is handed to the SDK executor rather than shown from the timer thread.
        AdropSdk.Companion.getInstance().getExecutor()
                .execute(() -> showLoadingFailedToast(activity));
        // Close is called right after the toast is queued, without waiting for the toast.
        activity.close();
    }
}
