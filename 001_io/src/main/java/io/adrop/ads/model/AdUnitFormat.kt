/*
 * Enumerates ad formats; NULL is an ordinary constant, not Kotlin null.
 */
package io.adrop.ads.model

enum class AdUnitFormat {
    NULL,
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE,
    POPUP_BOTTOM,
    POPUP_CENTER,
    SPLASH;

    companion object
}
