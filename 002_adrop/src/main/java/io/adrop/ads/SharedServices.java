package io.adrop.ads;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

/**
 * Static holders for handlers shared by ad views.
 */
public abstract class SharedServices {

    /**
     * All four fields start null and can be reassigned by anyone, so check them before use.
     */
    @Nullable
    public static Function2 adapter;

    @Nullable
    public static Function2 loader;

    @Nullable
    public static Function2 tracker;

    @Nullable
    public static Function2 reporter;

}
