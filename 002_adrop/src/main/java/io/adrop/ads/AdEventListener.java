package io.adrop.ads;

/**
 * Listener for ad shown and ad closed events.
 */
public interface AdEventListener {
    /**
     * No default bodies, so implementations must supply both callbacks.
     */
    public abstract void onAdShown();
    public abstract void onAdClosed();
}
