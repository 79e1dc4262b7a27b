/*
 * Holds one static, raw-typed Function2 slot shared by the whole process; each assignment replaces
 * the previous handler.
 */
package io.adrop.ads;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

public abstract class BannerReleaseHandler {

    /**
     * Static and nullable, so callers check for null before invoking it.
     */
    @Nullable
    public static Function2 handler;

}
