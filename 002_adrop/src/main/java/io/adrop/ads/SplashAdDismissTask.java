/*
 * Bridges a java.util.Timer to the splash activity. run fires on the Timer's own background thread
 * and only hands off, so proceed runs wherever the SDK executor runs its tasks.
 */
package io.adrop.ads;

import io.adrop.ads.splash.AdropSplashAdActivity;

import org.jetbrains.annotations.NotNull;

import java.util.TimerTask;

/**
 * Timer task that runs [AdropSplashAdActivity.proceed] through the SDK executor.
 */
public final class SplashAdDismissTask extends TimerTask {

    @NotNull
    public final AdropSplashAdActivity activity;

    public SplashAdDismissTask(@NotNull AdropSplashAdActivity activity) {
        this.activity = activity;
    }

    public static final void dismissSplashAd(AdropSplashAdActivity adropSplashAdActivity) {
        adropSplashAdActivity.proceed();
    }

    @Override
    public final void run() {
        // The SDK singleton is fetched on every run, which creates it if it does not exist yet.
        // The lambda captures this task's activity field.
        AdropSdk.Companion.getInstance().getExecutor()
                .execute(() -> dismissSplashAd(activity));
    }
}
