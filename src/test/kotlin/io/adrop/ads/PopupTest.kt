/*
 * Robolectric tests of AdropPopupAd across load, show, call-to-action and close controls,
 * host-driven open, close and destroy, today-off hiding, landscape refusal and default button
 * styling. The load helper attaches one Recorder as both listeners, finishes the first creative's
 * page and waits for onAdReceived. show builds AdropPopupAdActivity from the next started intent
 * and lets 700 ms of looper time pass for its enter animation. Closing goes through closeWith,
 * which taps a control, runs the exit animation and expects the close reason just before dismiss.
 * Server events and the Recorder's ordered names carry the checks.
 */
package io.adrop.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.finishLoading
import io.adrop.ads.TestHost.idle
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.popupAd.AdropPopupAdCloseListener
import io.adrop.ads.popupAd.AdropPopupAdListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PopupTest {
    /**
     * Implements both listener interfaces, so display events and close reasons land in one ordered
     * list.
     */
    private class Recorder : AdropPopupAdListener, AdropPopupAdCloseListener {
        val events = mutableListOf<String>()
        var error: AdropErrorCode? = null
        override fun onAdReceived(ad: AdropPopupAd) { events += "received" }
        override fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) { events += "failed"; error = errorCode }
        override fun onAdImpression(ad: AdropPopupAd) { events += "impression" }
        override fun onAdClicked(ad: AdropPopupAd) { events += "clicked" }
        override fun onAdDidPresentFullScreen(ad: AdropPopupAd) { events += "present" }
        override fun onAdDidDismissFullScreen(ad: AdropPopupAd) { events += "dismiss" }
        override fun onAdFailedToShowFullScreen(ad: AdropPopupAd, errorCode: AdropErrorCode) { events += "failedToShow"; error = errorCode }
        override fun onClosed(ad: AdropPopupAd) { events += "closed" }
        override fun onDimClicked(ad: AdropPopupAd) { events += "dim" }
        override fun onTodayOffClicked(ad: AdropPopupAd) { events += "todayOff" }
    }

    /**
     * Built after start() in startHost; every popup in these tests is shown over it unless a test
     * passes its own activity.
     */
    private lateinit var host: Activity

    @Before
    fun startHost() {
        start()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Loads [unitId]; the first creative's page finishes loading as a WebView reports it. */
    private fun load(unitId: String, firstCreative: String, listener: Recorder) =
        AdropPopupAd(host, unitId).apply {
            popupAdListener = listener
            // The same recorder gets close reasons, so "closed", "dim" and "todayOff" sit in order
            // with the other events.
            closeListener = listener
            load()
            // Only the first creative's page is finished; that is enough for onAdReceived.
            waitFor(what = "the creative's web view") { WebViewRegistry.getWebView(firstCreative) != null }
            val webView = WebViewRegistry.getWebView(firstCreative)!!
            finishLoading(webView)
            waitFor(what = "onAdReceived") { "received" in listener.events }
        }

    /** Shows the popup and lets its enter animation end. */
    private fun show(ad: AdropPopupAd): AdropPopupAdActivity {
        ad.show(host)
        // Robolectric does not launch the requested activity itself, so it is built from the next
        // started intent.
        val activity = Robolectric.buildActivity(AdropPopupAdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        return activity
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs whatever the click posted before the test looks at the result.
        idle()
    }

    /**
     * 700 ms of looper time lets the exit animation end before the activity is checked for
     * finishing.
     */
    private fun closeAnimation() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /** Taps [control]: the popup closes, reporting [how] to the close listener before its dismissal. */
    private fun closeWith(activity: Activity, listener: Recorder, control: Int, how: String) {
        click(activity, control)
        closeAnimation()
        assertTrue(activity.isFinishing)
        // The close reason must come directly before dismiss, as the last two events.
        assertEquals(listOf(how, "dismiss"), listener.events.takeLast(2))
    }

    @Test
    fun loadShowCtaAndCloseButton() {
        val listener = Recorder()
        val ad = load("UNIT_POPUP_CENTER", "popup-creative-1", listener)
        assertTrue(ad.isLoaded)

        val activity = show(ad)
        assertEquals(listOf("popup-creative-1", "popup-creative-2"), activity.creatives.map { it.id })
        // Two creatives make an endless carousel; the first page holds the first creative's web view.
        assertEquals(Int.MAX_VALUE, activity.recyclerView.adapter!!.itemCount)
        // The page at the first visible position holds the first creative's web view.
        val page = activity.recyclerView.findViewHolderForAdapterPosition(activity.getFirstVisiblePosition())!!
        assertSame(WebViewRegistry.getWebView("popup-creative-1"), page.itemView.findViewById<FrameLayout>(R.id.adrop_popup_ad_item_container).getChildAt(0))
        // The size label shows the number of creatives, here 2.
        assertEquals("2", activity.findViewById<TextView>(R.id.adrop_popup_ad_size).text)
        assertEquals("View details", activity.findViewById<TextView>(R.id.adrop_popup_ad_cta).text)
        // the 320 dp creative is narrowed to the 320 dp screen less its 16 dp side paddings
        assertEquals(288, activity.findViewById<View>(R.id.adrop_popup_ad_content_wrapper).layoutParams.width)
        waitFor(what = "the impression event") { server.events("AD_IMPR").isNotEmpty() && "impression" in listener.events }
        assertEquals(listOf("received", "present", "impression"), listener.events)

        // The call-to-action reports a click and opens the first creative's landing URL.
        click(activity, R.id.adrop_popup_ad_cta_container)
        assertEquals("clicked", listener.events.last())
        assertEquals("https://advertiser.example/landing/popup-1", shadowOf(app).nextStartedActivity.dataString)
        waitFor(what = "the click event") { server.events("AD_CLICK").isNotEmpty() }

        closeWith(activity, listener, R.id.adrop_popup_ad_close_container, "closed")
        assertEquals(listOf("received", "present", "impression", "clicked", "closed", "dismiss"), listener.events)
        // Closing releases the first creative's web view from the registry.
        assertNull(WebViewRegistry.getWebView("popup-creative-1"))
        // One impression for the whole show, click and close sequence.
        assertEquals(1, server.events("AD_IMPR").size)
    }

    @Test
    fun hostOpensClosesAndDestroys() {
        val listener = Recorder()
        val ad = load("UNIT_POPUP_CENTER", "popup-creative-1", listener)
        val activity = show(ad)
        // The host can open a URL of its choice through the ad; it starts an activity with that
        // URL as data.
        ad.open("https://advertiser.example/elsewhere")
        assertEquals("https://advertiser.example/elsewhere", shadowOf(app).nextStartedActivity.dataString)
        // A host-driven close ends with dismiss as the last event.
        ad.close()
        closeAnimation()
        assertTrue(activity.isFinishing)
        assertEquals("dismiss", listener.events.last())

        val again = load("UNIT_POPUP_CENTER", "popup-creative-1", Recorder())
        val webView = WebViewRegistry.getWebView("popup-creative-1")!!
        // Destroying a loaded, unshown ad releases and destroys its web view.
        again.destroy()
        idle()
        assertNull(WebViewRegistry.getWebView("popup-creative-1"))
        assertTrue(shadowOf(webView).wasDestroyCalled())

        // a destroyed ad loads and shows again
        val reloaded = Recorder()
        // The same ad object is reused after destroy with a new listener.
        again.popupAdListener = reloaded
        again.load()
        waitFor(what = "the creative's web view") { WebViewRegistry.getWebView("popup-creative-1") != null }
        finishLoading(WebViewRegistry.getWebView("popup-creative-1")!!)
        waitFor(what = "onAdReceived") { "received" in reloaded.events }
        again.show(host)
        // Showing after the reload requests AdropPopupAdActivity again.
        assertEquals(AdropPopupAdActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Destroyed again so its web view does not reach later tests.
        again.destroy()
        idle()
    }

    @Test
    fun dimTapCloses() {
        val listener = Recorder()
        // Tapping the dim container closes the popup and reports "dim".
        closeWith(show(load("UNIT_POPUP_CENTER", "popup-creative-1", listener)), listener, R.id.adrop_popup_ad_container, "dim")
    }

    @Test
    fun todayOffClosesAndHidesTheUnitForTheDay() {
        val listener = Recorder()
        // The bottom unit's not-again-today control closes the popup and reports "todayOff".
        closeWith(show(load("UNIT_POPUP_BOTTOM", "popup-bottom-creative-1", listener)), listener, R.id.adrop_popup_ad_not_again_today_container, "todayOff")
        waitFor(what = "the today-off event") { server.events("AD_TODAY_OFF").isNotEmpty() }

        // The request count is taken before the new load, so an unchanged count proves no new
        // request went out.
        val requests = server.received("RequestAds").size
        val again = Recorder()
        AdropPopupAd(host, "UNIT_POPUP_BOTTOM").apply { popupAdListener = again }.load()
        waitFor(what = "onAdFailedToReceive") { again.events.isNotEmpty() }
        // The hidden unit fails with ERROR_CODE_AD_HIDE_FOR_TODAY.
        assertEquals(AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY, again.error)
        assertEquals(requests, server.received("RequestAds").size)
    }

    @Test
    fun landscapeShowAndUnitWithoutAdFail() {
        val listener = Recorder()
        val ad = load("UNIT_POPUP_CENTER", "popup-creative-1", listener)
        // The popup is shown in a landscape activity after the ad loaded in portrait.
        RuntimeEnvironment.setQualifiers("+land")
        ad.show(Robolectric.buildActivity(Activity::class.java).setup().get())
        idle()
        assertEquals(listOf("received", "failedToShow"), listener.events)
        // Landscape fails to show with ERROR_CODE_LANDSCAPE_UNSUPPORTED and starts no activity.
        assertEquals(AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED, listener.error)
        assertNull(shadowOf(app).nextStartedActivity)

        val empty = Recorder()
        // A unit with no ads ends in a single failed event with ERROR_CODE_AD_NO_FILL.
        AdropPopupAd(host, "UNIT_WITHOUT_ADS").apply { popupAdListener = empty }.load()
        waitFor(what = "onAdFailedToReceive") { empty.events.isNotEmpty() }
        assertEquals(listOf("failed"), empty.events)
        assertEquals(AdropErrorCode.ERROR_CODE_AD_NO_FILL, empty.error)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun defaultStylePadsTheButtonsBy16dp() {
        val ad = load("UNIT_POPUP_CENTER", "popup-creative-1", Recorder())
        // A PopupAdView with three no-op callbacks is built over the shown activity so the default
        // style can be applied and measured.
        val bar = PopupAdView(show(ad), {}, {}, {}).apply { applyDefaultStyle() }
        // The popup is closed and its animation run before the padding check.
        ad.close()
        closeAnimation()
        // density 3: 16 dp is 48 px
        assertEquals(listOf(48, 48), listOf(bar.closeButton.paddingLeft, bar.ctaButton.paddingRight))
    }
}
