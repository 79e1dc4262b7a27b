/*
 * Returns the device advertising ID, or an empty string when limit-ad-tracking is on, the ID
 * equals the fixed placeholder, it is null, or any exception occurs.
 */
package io.adrop.ads

import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal object AdvertisingIdFetcher : () -> String {
    override fun invoke(): String {
        val application = AdropSdk.getInstance().getContext()
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
            if (info.isLimitAdTrackingEnabled || info.id == "00000000-0000-0000-0000-000000000000") ""
            else info.id ?: ""
        } catch (_: Exception) { "" }
    }
}
