/*
 * STAND-IN for the Google Mobile Ads SDK's mediation API (not that SDK): the types and members
 * that the AdMob mediation adapter (003_admob) uses. The mediation host's part (creating the
 * configuration and the callbacks and calling the adapter) is done by the example and the tests.
 */
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.VersionInfo

/** The class a mediation adapter extends; the host creates it by name and calls these. */
abstract class Adapter {
    abstract fun getSDKVersionInfo(): VersionInfo

    abstract fun getVersionInfo(): VersionInfo

    abstract fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        mediationConfigurations: List<MediationConfiguration>,
    )

    /** An adapter that serves banners overrides this. */
    open fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>,
    ) {
        // An adapter that does not override this throws here, whereas the SDK's default reports
        // failure through callback.onFailure.
        throw UnsupportedOperationException("${javaClass.name} does not serve banner ads")
    }
}

/**
 * The SDK's interface also has onInitializationFailed, which this stub omits, so an adapter here
 * can only report success.
 */
interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
}

/** One ad source's configuration, as the host passes it to [Adapter.initialize]. */
class MediationConfiguration

/** What the host passes to [Adapter.loadBannerAd]. */
class MediationBannerAdConfiguration(
    val context: Context,
    val serverParameters: Bundle,
    val mediationExtras: Bundle,
)

/** The host's answer to a load: success returns the callback for the loaded ad's events. */
interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    fun onSuccess(mediationAd: MediationAdT): MediationAdCallbackT

    fun onFailure(adError: com.google.android.gms.ads.AdError)
}

interface MediationBannerAd {
    fun getView(): View
}

interface MediationBannerAdCallback {
    fun reportAdClicked()

    fun onAdOpened()

    fun onAdLeftApplication()

    fun reportAdImpression()
}
