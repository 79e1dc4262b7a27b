/*
 * Holds two optional strings, user ID and custom data; each defaults to null.
 */
package io.adrop.ads.rewardedAd

data class ServerSideVerificationOptions(
    val userId: String? = null,
    val customData: String? = null
)
