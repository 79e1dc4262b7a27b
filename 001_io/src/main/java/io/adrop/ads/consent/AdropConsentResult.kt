/*
 * Consent outcome with status, ad and personalization permissions, and an error that defaults to
 * null.
 */
package io.adrop.ads.consent

data class AdropConsentResult(
    val status: AdropConsentStatus,
    val canRequestAds: Boolean,
    val canShowPersonalizedAds: Boolean,
    val error: Exception? = null,
)
