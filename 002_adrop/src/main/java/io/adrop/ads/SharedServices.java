package io.adrop.ads;

import org.jetbrains.annotations.Nullable;

/**
 * Static holders for handlers shared by ad views.
 */
public abstract class SharedServices {

    /**
     * All four fields start null and can be reassigned by anyone, so check them before use.
     */
    @Nullable
    public static BannerLoadBinder adapter;

    @Nullable
    public static RewardedAdLoadHandler loader;

    @Nullable
    public static InterstitialAdDestroyHandler tracker;

    @Nullable
    public static NativeAdDestroyHandler reporter;

}
