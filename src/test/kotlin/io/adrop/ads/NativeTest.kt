/*
 * Robolectric tests for AdropNativeAd covering loading, binding into a host's AdropNativeAdView,
 * impressions, clicks, batch loading and WebViewRegistry lookups. boundAd builds the common path.
 * It starts the SDK, lays out a HostLayout in a fresh activity, loads UNIT_NATIVE, finishes the
 * creative page through finishPage and binds the received ad. The Recorder and the server's
 * recorded events are read per test. destroyBound runs after each test and destroys the bound ad
 * view, so a pending impression timer cannot report into the next test.
 */
package io.adrop.ads

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.finishLoading
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropMediaView
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdListener
import io.adrop.ads.nativeAd.AdropNativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeTest {
    /**
     * Keeps every callback: received ads and failure codes in arrival order, counters for
     * impressions and clicks, and the list handed to onAdsReceived.
     */
    private class Recorder : AdropNativeAdListener {
        val received = mutableListOf<AdropNativeAd>()
        val failed = mutableListOf<AdropErrorCode>()
        var impressions = 0
        var clicks = 0
        var batch: List<AdropNativeAd>? = null
        override fun onAdReceived(ad: AdropNativeAd) { received += ad }
        override fun onAdClicked(ad: AdropNativeAd) { clicks++ }
        override fun onAdImpression(ad: AdropNativeAd) { impressions++ }
        override fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) { failed += errorCode }
        override fun onAdsReceived(ads: List<AdropNativeAd>) { batch = ads }
    }

    /** A host's native ad layout: its asset views inside an AdropNativeAdView. */
    private class HostLayout(activity: Activity) {
        /**
         * Built in code with a null attribute set rather than inflated from XML.
         */
        val adView = AdropNativeAdView(activity, null)
        val icon = ImageView(activity)
        val headline = TextView(activity)
        val body = TextView(activity)
        val media = AdropMediaView(activity)
        val advertiser = TextView(activity)
        val callToAction = Button(activity)
        val profileName = TextView(activity)
        val profileLogo = ImageView(activity)

        init {
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            // Every asset view gets a fixed 320 px width, 180 px tall for the media view and 60 px
            // for the rest, so each laid-out view has real area on screen.
            listOf(icon, headline, body, media, advertiser, callToAction, profileName, profileLogo)
                .forEach { column.addView(it, LinearLayout.LayoutParams(320, if (it === media) 180 else 60)) }
            adView.addView(column)
            activity.setContentView(adView)
        }

        /** What a host does in onAdReceived. */
        fun bind(ad: AdropNativeAd) {
            headline.text = ad.headline
            body.text = ad.body
            advertiser.text = ad.advertiser
            callToAction.text = ad.callToAction
            profileName.text = ad.profile.displayName
            adView.setIconView(icon)
            adView.setHeadLineView(headline)
            adView.setBodyView(body)
            adView.setMediaView(media)
            adView.setAdvertiserView(advertiser)
            adView.setCallToActionView(callToAction)
            adView.setProfileNameView(profileName)
            adView.setProfileLogoView(profileLogo)
            // The ad is handed over last, after every asset view has been registered on the ad
            // view.
            adView.setNativeAd(ad)
        }
    }

    /**
     * JUnit makes a new test instance per test, so this recorder and its counters start empty each
     * time.
     */
    private val listener = Recorder()

    /** Ends the page load of the creative's web view, as a WebView reports it (a view left by an earlier test has another client). */
    private fun finishPage(txId: String) {
        // Polling goes on while the registry has no view for the id, and also while the view found
        // still carries another client.
        waitFor(what = "the web view of $txId") { WebViewRegistry.getWebView(txId)?.let { shadowOf(it).webViewClient is TimeoutWebViewClient } == true }
        val webView = WebViewRegistry.getWebView(txId)!!
        finishLoading(webView)
    }

    /**
     * Set by boundAd so the teardown can reach the layout; it stays null in tests that never bind
     * an ad.
     */
    private var bound: HostLayout? = null

    /** The host's teardown: the bound ad view is destroyed, so its pending impression timer reports nothing into the next test. */
    @After
    fun destroyBound() {
        bound?.adView?.destroy()
    }

    /** The SDK started, a host activity in front, and a UNIT_NATIVE ad loaded and bound to its layout. */
    private fun boundAd(): Triple<Activity, HostLayout, AdropNativeAd> {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = HostLayout(activity).also { bound = it }
        val ad = AdropNativeAd(activity, "UNIT_NATIVE")
        ad.listener = listener
        ad.load()
        finishPage("native-creative-1")
        // single() below also fails if more than one ad was received for the unit.
        waitFor(what = "onAdReceived") { listener.received.isNotEmpty() }
        layout.bind(listener.received.single())
        return Triple(activity, layout, ad)
    }

    /**
     * A DOWN then an UP at (10, 10) in the view's own coordinates, both stamped with the current
     * uptime, which a view's click handling treats as one tap.
     */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, 10f, 10f, 0))
    }

    /**
     * Yields the bitmap's width and height, or null while the view holds no bitmap drawable, which
     * is what the image wait polls on.
     */
    private fun imageSize(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.let { it.width to it.height }

    @Test
    fun loadedAdReachesTheBoundViews() {
        val (_, layout, ad) = boundAd()
        // Each text was copied by bind from the loaded ad's fields.
        assertEquals("Stand-in headline 1", layout.headline.text)
        assertEquals("Stand-in body text 1", layout.body.text)
        assertEquals("Stand-in Advertiser", layout.advertiser.text)
        assertEquals("Install", layout.callToAction.text)
        assertEquals("Stand-in Profile", layout.profileName.text)
        // the icon (48x48) and the profile logo (32x32) are fetched from the stand-in's files
        waitFor(what = "images") { imageSize(layout.icon) != null && imageSize(layout.profileLogo) != null }
        assertEquals(48 to 48, imageSize(layout.icon))
        assertEquals(32 to 32, imageSize(layout.profileLogo))
        // The media view's first child is the creative's registered web view itself.
        val webView = WebViewRegistry.getWebView("native-creative-1")!!
        assertSame(webView, layout.media.getChildAt(0))
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Native creative 1"))

        // Destroying the ad marks it destroyed and drops its web view from the registry.
        ad.destroy()
        assertTrue(ad.isDestroyed)
        assertNull(WebViewRegistry.getWebView("native-creative-1"))
    }

    @Test
    fun emptyOrUnknownUnitFails() {
        start()
        // An empty unit id fails with ERROR_CODE_INVALID_UNIT and an unknown unit with
        // ERROR_CODE_AD_NO_FILL; the assert relies on the failures arriving in that order.
        AdropNativeAd(app, "").apply { listener = this@NativeTest.listener }.load()
        AdropNativeAd(app, "UNIT_NONE").apply { listener = this@NativeTest.listener }.load()
        waitFor(what = "failures") { listener.failed.size == 2 }
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_INVALID_UNIT, AdropErrorCode.ERROR_CODE_AD_NO_FILL), listener.failed)
        assertTrue(listener.received.isEmpty())
    }

    @Test
    fun visibleOverHalfASecondReportsOneImpression() {
        boundAd()
        // The wait needs both the listener's count and the server's AD_IMPR record.
        waitFor(what = "impression") { listener.impressions == 1 && server.events("AD_IMPR").isNotEmpty() }
        // another second on screen (wall clock for the impression timer, looper clock for the visibility checks) adds none
        repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertEquals(1, listener.impressions)
        // The impression's value is the creative id and unit id joined by "@".
        assertEquals(listOf("native-creative-1@UNIT_NATIVE"), server.events("AD_IMPR").map { it["value"] })
    }

    @Test
    fun clickOnCallToActionReportsAndOpensDestination() {
        val (activity, layout, ad) = boundAd()
        val url = "https://advertiser.example/landing/native-1"
        // Tapping the call-to-action is the first click: it is reported and opens the landing URL
        // with ACTION_VIEW.
        tap(layout.callToAction)
        waitFor(what = "click") { listener.clicks == 1 && server.events("AD_CLICK").isNotEmpty() }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)

        // a link followed in the creative, and with isEntireClick a tap anywhere on the ad, open it too
        val webView = layout.media.getChildAt(0) as WebView
        // Following a link inside the creative opens the ad's landing URL, not the link itself.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://advertiser.example/creative-link")
        layout.adView.isEntireClick = true
        tap(layout.adView)
        // Count trace: 1 after the call-to-action, 2 after the creative link, 3 after the tap on
        // the whole ad view.
        waitFor(what = "creative and entire clicks") { listener.clicks == 3 }
        // List(2) pops the next two started intents in order; both carry the landing URL.
        assertEquals(listOf(url, url), List(2) { shadowOf(activity).nextStartedActivity.dataString })

        // with custom click handling the click is reported and the host opens it itself
        ad.useCustomClick = true
        // The fourth click is counted but starts no activity.
        tap(layout.adView)
        waitFor(what = "custom click") { listener.clicks == 4 }
        assertNull(shadowOf(activity).nextStartedActivity)
        // All four clicks reach the server as a single AD_CLICK event.
        assertEquals(1, server.events("AD_CLICK").size)
    }

    @Test
    fun loadsReturnsTheUnitsAds() {
        start()
        // loads delivers the unit's ads together; both creatives' pages must finish loading before
        // the list arrives.
        AdropNativeAd.loads(app, "UNIT_NATIVE", listener)
        finishPage("native-creative-1")
        finishPage("native-creative-2")
        waitFor(what = "ads") { listener.batch != null }
        assertEquals(listOf("native-creative-1", "native-creative-2"), listener.batch!!.map { it.txId })
        assertEquals(listOf("Stand-in headline 1", "Stand-in headline 2"), listener.batch!!.map { it.headline })
    }

    @Test
    fun creativeViewIsFoundUnderAnEqualIdAfterACollection() {
        start()
        // A DefaultAdViewContainer serves as the view registered under the id.
        val view = DefaultAdViewContainer(Robolectric.buildActivity(Activity::class.java).setup().get())
        // the id as a string of its own, as one read back from an intent extra or a response is
        WebViewRegistry.loadHtml(String("native-creative-9".toCharArray()), view, "<html><body>ad</body></html>") {}
        // The weak reference to a throwaway object is cleared once a collection has run; up to 20
        // System.gc calls are made until it is.
        val collected = WeakReference(Any())
        repeat(20) { if (collected.get() != null) System.gc() }
        // Lookup with the literal id still finds the view, so the registry matches ids by equality
        // and keeps the entry through a collection.
        assertSame(view, WebViewRegistry.getWebView("native-creative-9"))
        // Released so the entry cannot reach later tests.
        WebViewRegistry.release("native-creative-9")
    }
}
