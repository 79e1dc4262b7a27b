/*
 * Provides a Long-to-Long map capped at 128 entries that evicts the least recently accessed entry.
 * Lookups with a non-Long key or value return null, false or the default directly.
 */
package io.adrop.ads;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruLongCache extends LinkedHashMap<Long, Long> {
    public LruLongCache() {
        // The third argument true gives access order, so get and getOrDefault move the touched
        // entry to the end; 64 and 0.75 are the initial capacity and load factor.
        super(64, 0.75f, true);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry<Long, Long> entry) {
        // Checked after each insert. Adding a 129th key makes the size 129, which is over 128, so
        // the eldest entry is dropped and the size returns to 128.
        return super.size() > 128;
    }

    @Override
    public final Long remove(Object key) {
        if (key instanceof Long) {
            return super.remove(key);
        }

        return null;
    }

    @Override
    public final boolean remove(Object key, Object value) {
        if (key instanceof Long) {
            if (value instanceof Long) {
                return super.remove(key, value);
            }
        }

        return false;
    }

    @Override
    public final boolean containsKey(Object key) {
        if (key instanceof Long) {
            return super.containsKey(key);
        }

        return false;
    }

    @Override
    public final boolean containsValue(Object value) {
        if (value instanceof Long) {
            return super.containsValue(value);
        }

        return false;
    }

    @Override
    public final Long get(Object key) {
        if (key instanceof Long) {
            return super.get(key);
        }
        return null;
    }

    @Override
    public final Long getOrDefault(Object key, Long defaultValue) {
        if (key instanceof Long) {
            return super.getOrDefault(key, defaultValue);
        }
        return defaultValue;
    }
}
