package io.adrop.ads.consent

import android.app.Activity

/**
 * The consent manager that the backfill add-on implements and hands in through
 * `AdropBackfillBridge.setConsentManager`; hosts read it as `Adrop.consentManager`.
 */
interface AdropConsentManager {
    /**
     * Updates the user's consent information, showing the consent form when one is required, and
     * reports the outcome to [listener].
     */
    fun requestConsentInfoUpdate(activity: Activity, listener: AdropConsentListener)
}
