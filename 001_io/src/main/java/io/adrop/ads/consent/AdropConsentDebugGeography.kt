/*
 * Geographies for consent debugging, each with an int value; NOT_EEA is deprecated in favor of
 * OTHER.
 */
package io.adrop.ads.consent

enum class AdropConsentDebugGeography(val value: Int) {
    DISABLED(0),
    EEA(1),
    @Deprecated("Use OTHER instead", ReplaceWith("OTHER"))
    NOT_EEA(2),
    REGULATED_US_STATE(3),
    OTHER(4);
}
