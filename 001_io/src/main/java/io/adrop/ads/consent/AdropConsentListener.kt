/*
 * Single-method callback that receives an AdropConsentResult when consent info is updated.
 */
package io.adrop.ads.consent

interface AdropConsentListener {
    fun onConsentInfoUpdated(result: AdropConsentResult)
}
