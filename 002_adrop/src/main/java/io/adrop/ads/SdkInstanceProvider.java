/*
 * Returns the AdropSdk singleton, building it on first call. The unlocked read lets later calls
 * skip the lock.
 */
package io.adrop.ads;

import org.jetbrains.annotations.NotNull;

/**
 * Lazily creates and returns the [AdropSdk] singleton using double-checked locking.
 */
public final class SdkInstanceProvider {

    @NotNull
    public final AdropSdk getInstance() {
        AdropSdk adropSdk;
        AdropSdk it = AdropSdk.instance;
        if (it == null) {
            synchronized (this) {
                // The second read under the lock stops two threads that both saw null from each
                // building an AdropSdk. The lock is this provider object, so only calls through
                // the same provider are serialized.
                AdropSdk current = AdropSdk.instance;
                if (current == null) {
                    AdropSdk instance = new AdropSdk();
                    AdropSdk.instance = instance;
                    adropSdk = instance;
                } else {
                    adropSdk = current;
                }
            }
            return adropSdk;
        }
        return it;
    }
}
