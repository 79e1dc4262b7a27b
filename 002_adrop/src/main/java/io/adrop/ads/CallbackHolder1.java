/*
 * Holds one nullable, mutable static single-argument callback, which starts as null.
 */
package io.adrop.ads;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public abstract class CallbackHolder1 {

    @Nullable
    public static Function1 callback1;

}
