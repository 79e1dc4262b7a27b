/*
 * Shared base for the AdMob adapters. It reports the Adrop SDK version and this adapter's fixed
 * version as AdMob VersionInfo. It reports initialization as succeeded at once, without using the
 * context or the configurations. The companion holds the keys that the banner reads from server
 * parameters and mediation extras.
 */
package io.adrop.ads.mediation.admob

import android.content.Context
import com.google.android.gms.ads.VersionInfo
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import io.adrop.ads.Adrop

abstract class BaseAdapter : Adapter() {
    override fun getSDKVersionInfo(): VersionInfo {
        return parseVersion(Adrop.sdkVersion)
    }

    override fun getVersionInfo(): VersionInfo {
        return parseVersion("0.1.1")
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>
    ) {
        initializationCompleteCallback.onInitializationSucceeded()
    }

    companion object {
        private fun parseVersion(version: String): VersionInfo {
            // Parts that are not integers become 0, missing parts become 0, and parts after the
            // third are ignored. For example, "1.2" gives 1.2.0 and "1.x.3-beta" gives 1.0.0.
            val numbers = version.split(".").map {
                it.toIntOrNull() ?: 0
            }
            return VersionInfo(numbers.getOrNull(0) ?: 0, numbers.getOrNull(1) ?: 0, numbers.getOrNull(2) ?: 0)
        }

        const val CUSTOM_EVENT_PARAMETER = "parameter"
        const val ADROP_UNIT_ID_KEY = "adrop_unit_id"
        const val ADROP_TEST_MODE_KEY = "adrop_test_mode"
    }
}
