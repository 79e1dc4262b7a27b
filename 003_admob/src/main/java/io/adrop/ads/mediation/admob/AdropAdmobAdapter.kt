/*
 * AdMob mediation entry point for banners: each load request wraps the configuration and callback
 * in a new AdropAdmobBanner and starts it, while version reporting and initialization come from
 * BaseAdapter.
 */
package io.adrop.ads.mediation.admob

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

class AdropAdmobAdapter : BaseAdapter() {
    override fun loadBannerAd(
        configuration: MediationBannerAdConfiguration,
        callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
    ) {
        AdropAdmobBanner(configuration, callback).loadAd()
    }
}
