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
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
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
class RewardedTest {
    private class Recorder : AdropRewardedAdListener {
        val events = mutableListOf<String>()
        var error: AdropErrorCode? = null
        override fun onAdReceived(ad: AdropRewardedAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) { events += "failed"; error = errorCode }
        override fun onAdImpression(ad: AdropRewardedAd) { events += "impression" }
        override fun onAdClicked(ad: AdropRewardedAd) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropRewardedAd) { events += "present" }
        override fun onAdDidDismissFullScreen(ad: AdropRewardedAd) { events += "dismiss" }
        override fun onAdFailedToShowFullScreen(ad: AdropRewardedAd, errorCode: AdropErrorCode) { events += "failedToShow"; error = errorCode }
    }

    private val txId = "rewarded-creative-1"
    private val landing = "https://advertiser.example/landing/rewarded-1"
    private lateinit var host: Activity

    @Before
    fun startHost() {
        start()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun newAd(unitId: String, listener: Recorder) =
        AdropRewardedAd(host, unitId).also { it.rewardedAdListener = listener }

    @Test
    fun loadShowRewardClickAndClose() {
        val listener = Recorder()
        val ad = newAd("UNIT_REWARDED", listener)
        ad.load()

        // The creative is rendered in its web view; the page load finishes as a WebView reports it.
        waitFor(what = "the creative's web view") { WebViewRegistry.getWebView(txId) != null }
        val webView = WebViewRegistry.getWebView(txId) as RewardedWebView
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Android.reward"))
        finishLoading(webView)
        waitFor(what = "onAdReceived") { "received" in listener.events }
        assertTrue(ad.isLoaded())

        val rewards = mutableListOf<Pair<Int, Int>>()
        ad.show(host) { type, amount -> rewards += type to amount }
        val activity = Robolectric.buildActivity(AdropRewardedAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertSame(webView, activity.findViewById<FrameLayout>(R.id.rewarded_container)?.getChildAt(0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitFor(what = "the impression event") { server.events("AD_IMPR").isNotEmpty() }
        assertEquals(listOf("received", "present", "impression"), listener.events)

        // The page's script calls the bridge that the web view registered as "Android".
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as JsBridge
        bridge.reward(1, 10)
        idle()
        assertEquals(listOf(1 to 10), rewards)

        bridge.open(landing)
        idle()
        assertEquals("clicked", listener.events.last())
        assertEquals(landing, shadowOf(app).nextStartedActivity.dataString)
        waitFor(what = "the click event") { server.events("AD_CLICK").isNotEmpty() }

        bridge.close()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(listOf("received", "present", "impression", "clicked", "dismiss"), listener.events)
        assertNull(WebViewRegistry.getWebView(txId))
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertEquals(1, server.events("AD_IMPR").size)
        assertEquals(1, rewards.size)
    }

    @Test
    fun showBeforeLoadAndUnitWithoutAdFail() {
        val listener = Recorder()
        newAd("UNIT_REWARDED", listener).show(host) { _, _ -> }
        idle()
        assertEquals(listOf("failedToShow"), listener.events)
        assertEquals(AdropErrorCode.ERROR_CODE_AD_EMPTY, listener.error)
        assertNull(shadowOf(app).nextStartedActivity)

        val emptyListener = Recorder()
        newAd("UNIT_WITHOUT_ADS", emptyListener).load()
        waitFor(what = "onAdFailedToReceive") { emptyListener.events.isNotEmpty() }
        assertEquals(listOf("failed"), emptyListener.events)
        assertEquals(AdropErrorCode.ERROR_CODE_AD_NO_FILL, emptyListener.error)
    }

    @Test
    fun aLoadBeforeTheSdkStartsFailsAndDoesNotBlockTheNextLoad() {
        // a host without the backfill add-on that calls load() before Adrop.initialize
        val backfill = SharedServices.rewardedBackfillLoader
        SharedServices.rewardedBackfillLoader = null
        AdropSdk.instance = null
        try {
            val listener = Recorder()
            val ad = newAd("UNIT_REWARDED", listener)
            ad.load()
            idle()
            assertEquals(listOf("failed"), listener.events)
            assertEquals(AdropErrorCode.ERROR_CODE_INITIALIZE, listener.error)

            start()
            SharedServices.rewardedBackfillLoader = null
            ad.load()
            waitFor(what = "the creative's web view") { WebViewRegistry.getWebView(txId) != null }
            finishLoading(WebViewRegistry.getWebView(txId)!!)
            waitFor(what = "onAdReceived") { "received" in listener.events }
            assertEquals(listOf("failed", "received"), listener.events)
            assertTrue(ad.isLoaded())
            ad.destroy()
            idle()
        } finally {
            SharedServices.rewardedBackfillLoader = backfill
        }
    }
}
