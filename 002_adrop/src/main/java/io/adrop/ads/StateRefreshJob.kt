package io.adrop.ads

object StateRefreshJob {
    suspend fun run() {
        // Throws ClassCastException if the lazy utility is not an AdService.
        val keeper = AdropSdk.getInstance().utilityLazy.value as AdService
        keeper.fetchRemoteConfig()
    }
}
