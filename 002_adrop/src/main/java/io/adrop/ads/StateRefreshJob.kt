/*
 * Refetches the remote config through the SDK singleton's ad service.
 */
package io.adrop.ads

object StateRefreshJob {
    suspend fun run() {
        AdropSdk.getInstance().adService.fetchRemoteConfig()
    }
}
