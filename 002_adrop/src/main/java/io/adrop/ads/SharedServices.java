package io.adrop.ads;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

/**
 * Static holders for each ad format's backfill loader, which AdropBackfillBridge.setLoader fills.
 */
public abstract class SharedServices {

    /**
     * All four fields start null and can be reassigned by anyone, so check them before use.
     */
    @Nullable
    public static Function2 bannerBackfillLoader;

    @Nullable
    public static Function2 rewardedBackfillLoader;

    @Nullable
    public static Function2 interstitialBackfillLoader;

    @Nullable
    public static Function2 nativeBackfillLoader;

}
