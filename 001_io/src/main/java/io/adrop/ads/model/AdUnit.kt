/*
 * Pairs an ad unit's string identifier with the ad format it serves.
 */
package io.adrop.ads.model

data class AdUnit(
    val id: String,
    val format: AdUnitFormat
)
