/*
 * Consent states, each with an int value from 0 for UNKNOWN through 3 for OBTAINED.
 */
package io.adrop.ads.consent

enum class AdropConsentStatus(val value: Int) {
    UNKNOWN(0),
    REQUIRED(1),
    NOT_REQUIRED(2),
    OBTAINED(3);
}
