/*
 * Values are weak references, so a stored object can be garbage collected while its key remains. A
 * lookup can then return a reference whose get() is null.
 */
package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide thread-safe map backed by [ConcurrentHashMap].
 */
public abstract class ConcurrentRegistry {

    @NotNull
    public static final ConcurrentHashMap<Object, WeakReference<?>> cache = new ConcurrentHashMap<>();

}
