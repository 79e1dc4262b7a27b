package io.adrop.ads

internal object GuardedLoadJob {

    /**
     * Runs [AdropAds.fetchRemoteConfig] and always clears the fetching flag
     * afterwards, whether it completes, throws or is cancelled.
     */
    suspend fun run(instance: AdropAds) {
        try {
            // Exceptions still reach the caller after the flag is reset.
            instance.fetchRemoteConfig()
        } finally {
            // Always reset the guard, even on failure or cancellation
            instance.fetching.set(false)
        }
    }
}
