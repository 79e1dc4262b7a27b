/*
 * Exercises AdropBanner against the ad server. shownBanner prepares the common state: the SDK
 * started, the app start reported, the config fetched, and a banner laid out at 320x100 and
 * loaded. The tests check the rendered HTML, failure codes, a single impression, clicks with and
 * without custom handling, construction from attributes, batch loading through loads, and the
 * deprecated quest banner. SizedWebView is installed as the WebView shadow, and
 * shadowOf(banner.host) reads what the banner's WebView was given.
 */
package io.adrop.ads

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.lifecycle.ProcessLifecycleOwner
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.banner.AdropQuestBanner
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropQuestBannerFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SizedWebView::class])
class BannerTest {
    private class Recorder : AdropBannerListener {
        val received = mutableListOf<AdropBanner>()
        val failed = mutableListOf<AdropErrorCode>()
        var impressions = 0
        var clicks = 0
        /**
         * Stays null until onAdsReceived delivers a batch; loadsReturnsTheUnitsAds waits on it.
         */
        var batch: List<AdropBanner>? = null
        override fun onAdReceived(banner: AdropBanner) { received += banner }
        override fun onAdClicked(banner: AdropBanner) { clicks++ }
        override fun onAdImpression(banner: AdropBanner) { impressions++ }
        override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) { failed += errorCode }
        override fun onAdsReceived(banners: List<AdropBanner>) { batch = banners }
    }

    private val listener = Recorder()

    /**
     * Set only by shownBanner, so banners the other tests build are not destroyed by destroyShown.
     */
    private var shown: AdropBanner? = null

    /** The host's teardown: a shown banner is destroyed, so its pending impression timer reports nothing into the next test. */
    @After
    fun destroyShown() {
        shown?.destroy()
    }

    /** The SDK started, the app in front with a host activity, and a loaded UNIT_BANNER shown in it at 320x100. */
    private fun shownBanner(): Pair<Activity, AdropBanner> {
        val sdk = start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the app start that ProcessLifecycleOwner reports on a device (its initializer does not run under Robolectric)
        Adrop.onStart(ProcessLifecycleOwner.get())
        // A display tag from the remote config shows that the config was fetched; the banner is
        // built only after that.
        waitFor(what = "remote config") { sdk.inventory.displayTag.contains("stub-display-tag") }
        val banner = AdropBanner(activity, "UNIT_BANNER").also { shown = it }
        banner.listener = listener
        // The banner is the activity's content, at 320x100.
        activity.setContentView(banner, ViewGroup.LayoutParams(320, 100))
        banner.load()
        // Waiting on both the callback and the WebView's loaded data lets the HTML checks below
        // read that data.
        waitFor(what = "banner loaded") { listener.received.isNotEmpty() && shadowOf(banner.host).lastLoadDataWithBaseURL != null }
        return activity to banner
    }

    @Test
    fun loadRendersCreativeInsideDisplayTag() {
        val (_, banner) = shownBanner()
        assertEquals(listOf(banner), listener.received)
        val html = shadowOf(banner.host).lastLoadDataWithBaseURL.data
        // DOT_MATCHES_ALL lets .* span line breaks. The anchor with the landing link must follow
        // the script inside the display-tag div.
        val inTag = Regex("<div id='stub-display-tag'><script>.*EmblaCarousel.*</script>" +
            "<a href='https://advertiser.example/landing/banner-1'>.*</a></div>", RegexOption.DOT_MATCHES_ALL)
        assertTrue(html, inTag.containsMatchIn(html))
        assertEquals("banner-creative-1", banner.txId)
    }

    @Test
    fun emptyOrUnknownUnitFails() {
        start()
        // An empty unit fails within load itself: the assertion runs with no wait.
        AdropBanner(app, "").apply { listener = this@BannerTest.listener }.load()
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_INVALID_UNIT), listener.failed)

        AdropBanner(app, "UNIT_NONE").apply { listener = this@BannerTest.listener }.load()
        // An unknown unit fails only after the server answers, hence the wait for a second entry.
        waitFor(what = "no fill") { listener.failed.size == 2 }
        assertEquals(AdropErrorCode.ERROR_CODE_AD_NO_FILL, listener.failed[1])
        assertTrue(listener.received.isEmpty())
    }

    @Test
    fun onScreenOverHalfASecondReportsOneImpression() {
        shownBanner()
        waitFor(what = "impression") { listener.impressions == 1 && server.events("AD_IMPR").isNotEmpty() }
        val later = System.currentTimeMillis() + 1_000
        // One more real second on screen, so a repeated impression would have time to arrive.
        waitFor(what = "another second on screen") { System.currentTimeMillis() > later }
        assertEquals(1, listener.impressions)
        // The event's value joins creative and unit with @.
        assertEquals("banner-creative-1@UNIT_BANNER", server.events("AD_IMPR").single()["value"])
    }

    @Test
    fun clickReportsAndOpensDestination() {
        val (activity, banner) = shownBanner()
        val host = banner.host!!
        val url = "https://advertiser.example/landing/banner-1"
        // Drives the WebView's client as a tap on the creative's link would.
        shadowOf(host).webViewClient.shouldOverrideUrlLoading(host, url)
        waitFor(what = "click") { listener.clicks == 1 && server.events("AD_CLICK").isNotEmpty() }
        // nextStartedActivity takes the intent off the queue, so each later check sees only newer
        // starts.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)

        // with custom click handling the host opens the destination itself
        banner.useCustomClick = true
        shadowOf(host).webViewClient.shouldOverrideUrlLoading(host, url)
        waitFor(what = "second click") { listener.clicks == 2 }
        // The click is counted, but no activity starts.
        assertNull(shadowOf(activity).nextStartedActivity)
        // open(null) then starts the same landing URL.
        banner.open(null)
        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        // At this point the server has recorded only one AD_CLICK.
        assertEquals(1, server.events("AD_CLICK").size)
    }

    @Test
    fun bannerFromAttributesReadsItsUnitId() {
        start()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.adrop_unit_id, "UNIT_BANNER")
            .addAttribute(R.attr.adrop_context_id, "home")
            .build()
        // Built from the application context and an attribute set instead of a unit string.
        AdropBanner(app, attrs).apply { listener = this@BannerTest.listener }.load()
        waitFor(what = "banner loaded") { listener.received.isNotEmpty() }
        // single() also checks that exactly one ad request was made.
        val request = server.received("RequestAd").single()
        assertEquals("UNIT_BANNER", request["unit"])
        assertEquals("home", request["contextId"])
    }

    @Test
    fun loadsReturnsTheUnitsAds() {
        start()
        // loads is called on the class with a context, a unit and a listener, and answers through
        // onAdsReceived.
        AdropBanner.loads(app, "UNIT_BANNER", listener)
        waitFor(what = "ads") { listener.batch != null }
        val banners = listener.batch!!
        assertEquals(listOf("banner-creative-1", "banner-creative-2"), banners.map { it.txId })
        banners.forEachIndexed { i, banner ->
            assertTrue(shadowOf(banner.host).lastLoadDataWithBaseURL.data.contains("landing/banner-${i + 1}'"))
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun questBannerLoadFailsWithInvalidUnit() {
        start()
        AdropQuestBanner(app, "channel", AdropQuestBannerFormat.FEED).apply { listener = this@BannerTest.listener }.load()
        // Like the empty unit, this fails within load with INVALID_UNIT.
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_INVALID_UNIT), listener.failed)
    }
}
