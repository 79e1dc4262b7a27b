package io.adrop.ads

/**
 * The API endpoint a call goes to; RemoteApiClient keeps one client for each.
 */
internal enum class Endpoint {
    /** `/remote-config`: GetRemoteConfig */
    EC2_REMOTE,
    /** `/request-ads`: RequestAd and RequestAds */
    EC2_REQUEST,
    /** `/events`: Invoke and SendEvent */
    EC2_EVENTS,
}
