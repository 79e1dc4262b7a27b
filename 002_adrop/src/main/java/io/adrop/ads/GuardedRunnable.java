/*
 * Runs a Debouncer's callback at most once successfully. It clears the pending task first and sets
 * fired only when onFire returns true, so a false result lets a later run try again.
 */
package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

public final class GuardedRunnable implements Runnable {

    @NotNull
    public final Debouncer owner;

    public GuardedRunnable(@NotNull Debouncer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.pending = null;
        if (this.owner.fired || !this.owner.onFire.invoke()) {
            return;
        }
        this.owner.fired = true;
    }
}
