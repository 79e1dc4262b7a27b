package io.adrop.ads

object StateRefreshJob {
    suspend fun run() {
        // Throws ClassCastException if the lazy utility is not an AdService.
        val keeper = AdropSdk.getInstance().utilityLazy as AdService
        keeper.fetchRemoteConfig()
    }
}
