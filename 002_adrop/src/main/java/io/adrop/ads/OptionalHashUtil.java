/*
 * Folds an Optional's hash into a running hash as (hash + initial) * multiplier. For example, (5 +
 * 1) * 31 = 186.
 */
package io.adrop.ads;

import com.apollographql.apollo3.api.Optional;

public abstract class OptionalHashUtil {
    public static int combineHash(Optional optional, int initial, int multiplier) {
        return (optional.hashCode() + initial) * multiplier;
    }
}
