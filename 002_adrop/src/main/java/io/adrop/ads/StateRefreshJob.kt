package io.adrop.ads

object StateRefreshJob {
    suspend fun run() {
        // Throws ClassCastException if the lazy utility is not an AdService.
        val keeper = AdropSdk.getInstance().adService as AdService
        keeper.fetchRemoteConfig()
    }
}
