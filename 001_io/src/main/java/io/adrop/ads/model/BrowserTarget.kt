package io.adrop.ads.model

/**
 * Adding a constant breaks every exhaustive when over this enum.
 */
enum class BrowserTarget {
    EXTERNAL, // Default Browser
    INTERNAL // In-App Browser
}
