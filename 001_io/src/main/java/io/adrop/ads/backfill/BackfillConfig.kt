/*
 * Holds packed backfill settings, keyed by provider type.
 */
package io.adrop.ads.backfill

data class BackfillConfig(
    val configs: Map<String, String>
)
