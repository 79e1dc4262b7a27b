package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

import java.util.TimerTask;

/**
 * Timer task that marks the splash loader's delay as elapsed and then runs the action.
 */
public final class DelayedInvokeTask extends TimerTask {

    @NotNull
    public final SplashAdLoader owner;
    @NotNull
    public final ConditionalRunnable action;

    public DelayedInvokeTask(@NotNull SplashAdLoader owner, @NotNull ConditionalRunnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void run() {
        // The flag is set before invoking, so the action already sees the delay as elapsed.
        this.owner.setFinished(true);
        this.action.invoke();
    }
}
