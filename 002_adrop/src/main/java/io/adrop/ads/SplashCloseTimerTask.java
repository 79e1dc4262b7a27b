package io.adrop.ads;

import io.adrop.ads.splash.AdropSplashAdView;

import org.jetbrains.annotations.NotNull;

import java.util.TimerTask;

/**
 * Timer task that stops the close timer and, unless the view is already closed,
 * reports [AdEventType.CLOSE].
 */
public final class SplashCloseTimerTask extends TimerTask {

    @NotNull
    public final AdropSplashAdView view;

    public SplashCloseTimerTask(@NotNull AdropSplashAdView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        // The timer stops first, so it fires no more even when the view is already closed and
        // nothing is posted.
        this.view.stopCloseTimer();
        if (this.view.isClosed()) {
            return;
        }
        view.postState(AdEventType.CLOSE, null);
    }
}
