/*
 * Checks that units configured for backfill are served through the add-on. The remote config must
 * be fetched first; after that, banners and native ads load from the add-on and loader failures
 * map to a backfill error code. Paid events reach the listener only for backfilled banners, and
 * WebView registration and the consent manager are shared with the add-on. JUnit builds a new
 * instance per test, so the three lists below start empty in each test.
 */
package io.adrop.ads

import android.app.Activity
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import io.adrop.adrop_ads_backfill.AdropBackfill
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.model.AdropAdValue
import io.adrop.ads.model.AdropAdValuePrecision
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropPaidEventListener
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The backfill add-on's stand-in (stubs/backfill) is on the class path: Adrop.initialize activates it. */
@RunWith(RobolectricTestRunner::class)
class BackfillTest {
    private val received = mutableListOf<Any>()
    private val failed = mutableListOf<AdropErrorCode>()
    private val paid = mutableListOf<Pair<AdropBanner, AdropAdValue>>()

    private val bannerListener = object : AdropBannerListener {
        override fun onAdReceived(banner: AdropBanner) { received += banner }
        override fun onAdClicked(banner: AdropBanner) {}
        override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) { failed += errorCode }
    }

    /** The SDK started and the remote config (with its backfills) fetched on app start. */
    private fun started() {
        start()
        Adrop.onStart(ProcessLifecycleOwner.get())
        // The preference key naming the add-on's provider and UNIT_BACKFILL_BANNER appears once
        // the config with its backfill entries is stored. Waiting on it orders every later load
        // after that point.
        waitFor(what = "backfill config") { AdropSdk.getInstance().inventory.prefs.prefs.contains("adrop_backfill_stub_provider:UNIT_BACKFILL_BANNER") }
    }

    /**
     * Each banner gets its own freshly set-up activity as its context.
     */
    private fun banner(unitId: String) = AdropBanner(Robolectric.buildActivity(Activity::class.java).setup().get(), unitId).apply {
        listener = bannerListener
        paidEventListener = object : AdropPaidEventListener<AdropBanner> {
            override fun onPaidEvent(ad: AdropBanner, value: AdropAdValue) { paid += ad to value }
        }
        load()
        // Waits until this banner is received. Failures are not tied to a banner, so any failure
        // recorded so far also ends the wait.
        waitFor(what = "$unitId answered") { this in received || failed.isNotEmpty() }
    }

    @Test
    fun bannerWithBackfillConfigLoadsFromTheLoaderAndGetsPaidEvents() {
        started()
        // The config request carries the add-on's version as bsdkv.
        assertEquals(AdropBackfill.VERSION, server.received("GetRemoteConfig").last()["bsdkv"])
        val backfilled = banner("UNIT_BACKFILL_BANNER")
        assertEquals("UNIT_BACKFILL_BANNER", server.received("RequestAd").last()["unit"])
        assertTrue(backfilled.isBackfilled)
        assertEquals("backfill_stub-banner-1", backfilled.txId)
        // The session the add-on attached to this banner, read back through the bridge.
        assertEquals("stub-banner-slot", AdropBackfillBridge.getBannerBackfillSession(backfilled))
        val own = banner("UNIT_BANNER")
        assertFalse(own.isBackfilled)

        // The same value is sent for the SDK's own banner and for the backfilled one. Only the
        // backfilled banner reaches the paid listener, as the list check below shows.
        AdropBackfillBridge.notifyPaidEvent(own, 1_500_000, "USD", 3, "slot", AdropBackfill.PROVIDER)
        AdropBackfillBridge.notifyPaidEvent(backfilled, 1_500_000, "USD", 3, "slot", AdropBackfill.PROVIDER)
        // Precision 3 becomes PRECISE and 9 becomes UNKNOWN. The first event keeps its slot, the
        // amount 1_500_000 and USD unchanged, with the add-on's provider.
        AdropBackfillBridge.notifyPaidEvent(backfilled, 20_000, "USD", 9, null, AdropBackfill.PROVIDER)
        assertEquals(listOf(backfilled, backfilled), paid.map { it.first })
        assertEquals(AdropAdValue(AdropBackfill.PROVIDER, "slot", 1_500_000, "USD", AdropAdValuePrecision.PRECISE, null), paid[0].second)
        assertEquals(AdropAdValuePrecision.UNKNOWN, paid[1].second.precision)

        // the add-on's release handler hears the banner go
        backfilled.destroy()
        // Once the banner is destroyed, the bridge returns null for its session.
        assertNull(AdropBackfillBridge.getBannerBackfillSession(backfilled))
    }

    @Test
    fun nativeWithBackfillConfigLoadsFromTheLoader() {
        started()
        // Built with the application context, not an activity.
        val ad = AdropNativeAd(app, "UNIT_BACKFILL_NATIVE")
        ad.listener = object : AdropNativeAdListener {
            override fun onAdReceived(ad: AdropNativeAd) { received += ad }
            override fun onAdClicked(ad: AdropNativeAd) {}
            override fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) { failed += errorCode }
        }
        ad.load()
        waitFor(what = "native backfill") { received.isNotEmpty() || failed.isNotEmpty() }
        // Exactly one receive, for this ad.
        assertEquals(listOf(ad), received)
        assertTrue(ad.isBackfilled)
        assertEquals("Backfill headline", ad.headline)
        assertEquals("stub-native-slot", AdropBackfillBridge.getBackfillNativeAd(ad))
    }

    @Test
    fun loaderFailureReachesOnAdFailedToReceive() {
        started()
        // UNIT_BACKFILL's config names a slot the add-on does not have
        banner("UNIT_BACKFILL")
        // The code is the backfill-specific no-fill code, not ERROR_CODE_AD_NO_FILL, and no banner
        // was received.
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_AD_BACKFILL_NO_FILL), failed)
        assertTrue(received.isEmpty())
    }

    @Test
    fun registerWebViewReachesTheAddOnsHandler() {
        // Only start() runs here: registering a WebView reaches the add-on without an app start or
        // a config fetch.
        start()
        val webView = WebView(app)
        Adrop.registerWebView(webView)
        // The handler received this very instance.
        assertSame(webView, AdropBackfill.webViews.last())
    }

    @Test
    fun consentManagerIsTheOneTheAddOnSet() {
        start()
        // The SDK's consentManager is the add-on's own instance.
        assertSame(AdropBackfill.consentManager, Adrop.consentManager)
    }
}
