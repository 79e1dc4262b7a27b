/*
 * Bridges an Adrop banner into AdMob mediation. loadAd moves to the main thread, where loadBanner
 * destroys any earlier banner, picks a unit id, creates a new AdropBanner and registers this
 * object as its listener. Adrop callbacks then drive AdMob. A received ad calls onSuccess, and the
 * callback it returns is kept for later click and impression reports. A failure is reported as an
 * AdError with a converted code.
 */
package io.adrop.ads.mediation.admob

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.mediation.admob.helper.UiThreadExecutor
import io.adrop.ads.model.AdropErrorCode

class AdropAdmobBanner(
    private val adConfiguration: MediationBannerAdConfiguration,
    private val adLoadCallback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>
) : MediationBannerAd, AdropBannerListener {
    private val uiThreadExecutor = UiThreadExecutor()
    private var banner: AdropBanner? = null
    /**
     * Stays null until onAdReceived, so clicks or impressions that arrive before a successful load
     * are silently dropped.
     */
    private var adCallback: MediationBannerAdCallback? = null

    override fun getView(): View {
        // Before any banner has been created, a blank text view is returned, so AdMob always gets
        // a non-null view.
        return banner ?: AppCompatTextView(adConfiguration.context)
    }

    override fun onAdReceived(banner: AdropBanner) {
        adCallback = adLoadCallback.onSuccess(this)
    }

    override fun onAdClicked(banner: AdropBanner) {
        // One Adrop click is reported to AdMob as three events in this order: click, ad opened,
        // then left application.
        adCallback?.let {
            it.reportAdClicked()
            it.onAdOpened()
            it.onAdLeftApplication()
        }
    }

    override fun onAdImpression(banner: AdropBanner) {
        adCallback?.reportAdImpression()
    }

    override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) {
        adLoadCallback.onFailure(
            AdError(
                AdmobErrorCode.convert(errorCode),
                "Adrop SDK returned a failure callback",
                "io.adrop.ads.mediation.AdropAdmobBanner"
            )
        )
    }

    fun loadAd() {
        // Runs inline when the caller is already on the main thread and is posted there otherwise,
        // since the banner view is created inside loadBanner.
        uiThreadExecutor.execute { loadBanner(this) }
    }

    companion object {
        private fun loadBanner(mediationBanner: AdropAdmobBanner) {
            // Calling loadAd again on the same object destroys the previous banner before it is
            // replaced.
            mediationBanner.banner?.destroy()
            val context = mediationBanner.adConfiguration.context
            // Test mode uses the public test unit; otherwise the server parameter, then the extras unit id
            val unitId = run {
                if (mediationBanner.adConfiguration.mediationExtras.getBoolean(BaseAdapter.ADROP_TEST_MODE_KEY)) {
                    return@run "PUBLIC_TEST_UNIT_ID_375_80"
                }
                mediationBanner.adConfiguration.serverParameters.getString(BaseAdapter.CUSTOM_EVENT_PARAMETER)
                    ?: mediationBanner.adConfiguration.mediationExtras.getString(BaseAdapter.ADROP_UNIT_ID_KEY)
                    ?: ""
            }
            val adropBanner = AdropBanner(context, unitId)
            mediationBanner.banner = adropBanner
            adropBanner.refreshWhenClicked = false
            // The listener is attached before load() is called, so the load's result callbacks
            // reach this adapter.
            adropBanner.listener = mediationBanner
            adropBanner.load()
        }
    }
}
