/*
 * Robolectric tests that drive an AdropInterstitialAd through load, show, click and close, plus
 * destroy and two failure paths, against the TestHost server. Each test starts the SDK and a plain
 * host Activity first. A load registers the creative's web view in WebViewRegistry under its
 * transaction id, and finishLoading must be called on that view before onAdReceived arrives.
 * Showing requests AdropInterstitialAdActivity, which the test builds itself from the next started
 * intent. The assertions check the Recorder's ordered event names together with the server's
 * AD_IMPR and AD_CLICK records.
 */
package io.adrop.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.finishLoading
import io.adrop.ads.TestHost.idle
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.interstitial.AdropInterstitialAdActivity
import io.adrop.ads.interstitial.AdropInterstitialAdListener
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    /**
     * Records each callback as a short name in arrival order, so a test can compare the whole
     * sequence at once; both failure callbacks also keep the last error code.
     */
    private class Recorder : AdropInterstitialAdListener {
        val events = mutableListOf<String>()
        var error: AdropErrorCode? = null
        override fun onAdReceived(ad: AdropInterstitialAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { events += "failed"; error = errorCode }
        override fun onAdImpression(ad: AdropInterstitialAd) { events += "impression" }
        override fun onAdClicked(ad: AdropInterstitialAd) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) { events += "present" }
        override fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) { events += "dismiss" }
        override fun onAdFailedToShowFullScreen(ad: AdropInterstitialAd, errorCode: AdropErrorCode) { events += "failedToShow"; error = errorCode }
    }

    /**
     * The creative id the server answers UNIT_INTERSTITIAL with; WebViewRegistry keys the
     * creative's web view by it.
     */
    private val txId = "interstitial-creative-1"
    private val landing = "https://advertiser.example/landing/interstitial-1"
    private lateinit var host: Activity

    @Before
    fun startHost() {
        // start() runs before the host activity is built, so the SDK is ready when an ad is
        // constructed on it.
        start()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The listener is attached right after construction, before any load or show, so no callback
     * can arrive unrecorded.
     */
    private fun newAd(unitId: String, listener: Recorder) =
        AdropInterstitialAd(host, unitId).also { it.interstitialAdListener = listener }

    @Test
    fun loadShowClickAndClose() {
        val listener = Recorder()
        val ad = newAd("UNIT_INTERSTITIAL", listener)
        ad.load()

        // The creative is rendered in its web view; the page load finishes as a WebView reports it.
        waitFor(what = "the creative's web view") { WebViewRegistry.getWebView(txId) != null }
        val webView = WebViewRegistry.getWebView(txId) as MraidWebView
        // The loaded markup must call into the "Android" bridge, which the click step later
        // invokes directly.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Android.open"))
        finishLoading(webView)
        waitFor(what = "onAdReceived") { "received" in listener.events }
        assertTrue(ad.isLoaded)

        ad.show(host)
        // Robolectric does not launch activities on its own, so the activity that show requested
        // is built from the next started intent and set up by hand.
        val activity = Robolectric.buildActivity(AdropInterstitialAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The very web view that was loaded is moved into the interstitial container, not a fresh
        // one.
        assertSame(webView, activity.findViewById<FrameLayout>(R.id.interstitial_container)?.getChildAt(0))
        // Half a second of looper time on screen is what lets the shown creative record its
        // impression.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor(what = "the impression event") { server.events("AD_IMPR").isNotEmpty() }
        assertEquals(listOf("received", "present", "impression"), listener.events)

        // The page's script calls the bridge that the web view registered as "Android".
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as WebViewBridge
        // Calling open on the bridge does what the creative's script would do on a tap.
        bridge.open(landing)
        idle()
        assertEquals("clicked", listener.events.last())
        // The click starts an activity whose data is exactly the landing URL.
        assertEquals(landing, shadowOf(app).nextStartedActivity.dataString)
        waitFor(what = "the click event") { server.events("AD_CLICK").isNotEmpty() }

        // Closing from the bridge finishes the activity, reports dismiss, drops the registry entry
        // and destroys the web view, as the asserts below check.
        bridge.close()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("received", "present", "impression", "clicked", "dismiss"), listener.events)
        assertNull(WebViewRegistry.getWebView(txId))
        assertTrue(shadowOf(webView).wasDestroyCalled())
        // Exactly one impression is sent across show, click and close.
        assertEquals(1, server.events("AD_IMPR").size)
    }

    @Test
    fun destroyReleasesTheWebView() {
        // A loaded ad that was never shown must still release its registered web view when
        // destroyed.
        newAd("UNIT_INTERSTITIAL", Recorder()).apply {
            load()
            waitFor(what = "the creative's web view") { WebViewRegistry.getWebView(txId) != null }
            val webView = WebViewRegistry.getWebView(txId)!!
            destroy()
            idle()
            assertNull(WebViewRegistry.getWebView(txId))
            assertTrue(shadowOf(webView).wasDestroyCalled())
        }
    }

    @Test
    fun showBeforeLoadAndUnitWithoutAdFail() {
        val listener = Recorder()
        // show before any load fails with ERROR_CODE_AD_EMPTY and starts no activity.
        newAd("UNIT_INTERSTITIAL", listener).show(host)
        idle()
        assertEquals(listOf("failedToShow"), listener.events)
        assertEquals(AdropErrorCode.ERROR_CODE_AD_EMPTY, listener.error)
        assertNull(shadowOf(app).nextStartedActivity)

        val emptyListener = Recorder()
        // A unit with no ads on the server ends in a single failed event carrying
        // ERROR_CODE_AD_NO_FILL.
        newAd("UNIT_WITHOUT_ADS", emptyListener).load()
        waitFor(what = "onAdFailedToReceive") { emptyListener.events.isNotEmpty() }
        assertEquals(listOf("failed"), emptyListener.events)
        assertEquals(AdropErrorCode.ERROR_CODE_AD_NO_FILL, emptyListener.error)
    }
}
