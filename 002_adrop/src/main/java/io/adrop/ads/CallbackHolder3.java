/*
 * Holds one nullable, mutable static three-argument callback, which starts as null.
 */
package io.adrop.ads;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.Nullable;

public abstract class CallbackHolder3 {

    @Nullable
    public static Function3 callback3;

}
