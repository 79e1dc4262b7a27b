/*
 * Holds one static map from String keys to arbitrary objects. ConcurrentHashMap rejects null keys
 * and null values.
 */
package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide thread-safe in-memory map.
 */
public abstract class SessionCache {

    @NotNull
    public static final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<>();

}
