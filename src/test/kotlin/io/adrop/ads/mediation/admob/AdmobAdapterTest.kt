package io.adrop.ads.mediation.admob

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.adrop.ads.Adrop
import io.adrop.ads.SizedWebView
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.banner.AdropBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Drives the adapter as the mediation host does: created by name, initialized, asked for a banner. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SizedWebView::class])
class AdmobAdapterTest {
    private class Host : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>, MediationBannerAdCallback {
        var loaded: MediationBannerAd? = null
        var error: AdError? = null
        val reported = mutableListOf<String>()
        override fun onSuccess(mediationAd: MediationBannerAd) = this.also { loaded = mediationAd }
        override fun onFailure(adError: AdError) { error = adError }
        override fun reportAdClicked() { reported += "clicked" }
        override fun onAdOpened() { reported += "opened" }
        override fun onAdLeftApplication() { reported += "left" }
        override fun reportAdImpression() { reported += "impression" }
    }

    private val host = Host()
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    private val adapter = Class.forName("io.adrop.ads.mediation.admob.AdropAdmobAdapter").getDeclaredConstructor().newInstance() as Adapter

    private fun load(server: Bundle = Bundle(), extras: Bundle = Bundle()) =
        adapter.loadBannerAd(MediationBannerAdConfiguration(activity, server, extras), host)

    @Test
    fun bannerLoadsThroughTheAdapterAndReportsClickAndImpression() {
        start()
        var initialized = false
        adapter.initialize(activity, object : InitializationCompleteCallback {
            override fun onInitializationSucceeded() { initialized = true }
        }, emptyList())
        assertTrue(initialized)
        assertEquals("1.14.0", adapter.getSDKVersionInfo().toString())

        Adrop.onStart(ProcessLifecycleOwner.get())
        load(Bundle().apply { putString("parameter", "UNIT_BANNER") })
        waitFor(what = "banner loaded") { host.loaded != null }
        val banner = host.loaded!!.getView() as AdropBanner
        activity.setContentView(banner, ViewGroup.LayoutParams(320, 100))
        waitFor(what = "impression") { "impression" in host.reported }

        val web = banner.host!!
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://advertiser.example/landing/banner-1")
        waitFor(what = "click") { "left" in host.reported }
        assertEquals(listOf("impression", "clicked", "opened", "left"), host.reported)
    }

    @Test
    fun noAdFailsWithConvertedCodeAndTestModeUsesPublicUnit() {
        start()
        load(extras = Bundle().apply { putString("adrop_unit_id", "UNIT_NONE") })
        waitFor(what = "failure") { host.error != null }
        assertEquals(9, host.error!!.code)

        load(extras = Bundle().apply { putBoolean("adrop_test_mode", true); putString("adrop_unit_id", "UNIT_BANNER") })
        waitFor(what = "test unit request") { server.received("RequestAd").size == 2 }
        assertEquals("PUBLIC_TEST_UNIT_ID_375_80", server.received("RequestAd").last()["unit"])
    }
}
