package io.adrop.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.server
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropTheme
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity
import io.adrop.ads.splash.AdropSplashAdListener
import io.adrop.ads.splash.AdropSplashAdView
import io.adrop.ads.splash.AdropSplashAdViewListener
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

/** The host's next activity, named by its `adrop_splash_ad_next_activity` (src/test/res). */
class HostMainActivity : Activity()

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val heard = mutableListOf<String>()

    /** Starts the launcher as the system does, with the host's [AdropSplashAd] registered first. */
    private fun launch(shouldSkip: Boolean): AdropSplashAdActivity {
        AdropSplashAd(app) { shouldSkip }.splashAdListener = object : AdropSplashAdListener {
            override fun onAdReceived(ad: AdropSplashAd) { heard += "received" }
            override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) { heard += "failed:$errorCode" }
            override fun onAdImpression(ad: AdropSplashAd) { heard += "impression" }
            override fun onAdClose(ad: AdropSplashAd, impressed: Boolean) { heard += "close:$impressed" }
        }
        val intent = Intent(app, AdropSplashAdActivity::class.java).setData(Uri.parse("host://promo/7"))
        return Robolectric.buildActivity(AdropSplashAdActivity::class.java, intent).setup().get()
    }

    private fun nextActivity(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

    /** A fresh cached splash ad of UNIT_SPLASH whose image file holds no decodable image. */
    private fun cacheCorruptSplashAd() {
        val creative = "https://advertiser.example/splash-corrupt.png"
        // bytes that are no image decode to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        SplashAdLoader(app, "UNIT_SPLASH", 3000).buildImageFile(creative)!!.writeText("not an image")
        val ad = TransactionRecord("splash-corrupt-1", creative, 0, Long.MAX_VALUE, 1000, "campaign-splash")
        app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE).edit()
            .putString("adrop_splash_ads_UNIT_SPLASH", "[$ad]")
            .putLong("adrop_splash_ads_updated_at_UNIT_SPLASH", System.currentTimeMillis())
            .commit()
    }

    private fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        waitFor { System.currentTimeMillis() > end }
    }

    @Test
    fun launcherShowsTheImageReportsOneImpressionThenStartsTheNextActivity() {
        start()
        val activity = launch(shouldSkip = false)
        val image = activity.findViewById<ImageView>(R.id.adrop_splash_ad_image)
        waitFor(what = "splash image") { image.drawable != null }
        assertNull(nextActivity(activity))

        waitFor(what = "next activity") { nextActivity(activity) != null }
        val next = nextActivity(activity)!!
        assertEquals(HostMainActivity::class.java.name, next.component?.className)
        assertEquals(Uri.parse("host://promo/7"), next.data)
        assertTrue(activity.isFinishing)
        waitFor(what = "close heard") { "close:true" in heard }
        assertEquals(listOf("received", "impression", "close:true"), heard)
        waitFor(what = "impression event") { server.events("AD_IMPR").isNotEmpty() }
        assertEquals(listOf("splash-creative-1@UNIT_SPLASH"), server.events("AD_IMPR").map { it["value"] })
    }

    @Test
    fun launcherWithNoAdGoesOnAndTheListenerHearsTheFailure() {
        start(tokenKey = "revoked_key")
        val activity = launch(shouldSkip = false)
        waitFor(what = "next activity") { nextActivity(activity) != null }
        assertEquals(HostMainActivity::class.java.name, nextActivity(activity)!!.component?.className)
        waitFor(what = "close heard") { "close:false" in heard }
        assertEquals(listOf("failed:ERROR_CODE_AD_NO_FILL", "close:false"), heard)
        assertNull(activity.findViewById<ImageView>(R.id.adrop_splash_ad_image).drawable)
    }

    @Test
    fun shouldSkipReturningTrueSkipsTheAd() {
        start()
        val activity = launch(shouldSkip = true)
        assertEquals(HostMainActivity::class.java.name, nextActivity(activity)!!.component?.className)
        assertTrue(activity.isFinishing)
        // the ad that still loads behind the skipped splash is neither counted nor heard as seen
        waitFor(what = "load behind the skip") { "received" in heard }
        idleFor(800)
        assertEquals(listOf("close:false", "received"), heard)
        assertTrue(server.events("AD_IMPR").isEmpty())
    }

    @Test
    fun setThemeClearsTheCachedSplashAd() {
        start()
        val prefs = app.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)
        val images = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images")
        AdropSplashAdView(app, "UNIT_SPLASH", 3000).load()
        waitFor(what = "splash ad cached") {
            prefs.contains("adrop_splash_ads_UNIT_SPLASH") && images.list().orEmpty().let { it.size == 1 && !it[0].endsWith("_tmp.png") }
        }

        Adrop.setTheme(AdropTheme.DARK)
        waitFor(what = "splash cache cleared") { prefs.all.isEmpty() && images.list().isNullOrEmpty() }
    }

    /** Loads an [AdropSplashAdView] shown in a host activity, its events written to [heard]. */
    private fun loadSplashView(timeout: Long): AdropSplashAdView {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = AdropSplashAdView(activity, "UNIT_SPLASH", timeout)
        view.listener = object : AdropSplashAdViewListener {
            override fun onAdReceived(ad: AdropSplashAdView) { heard += "received" }
            override fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) { heard += "failed:$errorCode" }
            override fun onAdImpression(ad: AdropSplashAdView) { heard += "impression" }
            override fun onAdClose(ad: AdropSplashAdView, impressed: Boolean) { heard += "close:$impressed" }
        }
        activity.setContentView(view)
        view.load()
        return view
    }

    @Test
    fun splashViewLoadShowsTheImageAndReportsReceivedAndImpression() {
        val view = loadSplashView(timeout = 3000)
        waitFor(what = "impression heard") { "impression" in heard }
        assertNotNull(view.drawable)
        assertEquals("splash-creative-1", view.txId)
        waitFor(what = "impression event") { server.events("AD_IMPR").isNotEmpty() }
        assertEquals(listOf("splash-creative-1@UNIT_SPLASH"), server.events("AD_IMPR").map { it["value"] })
        waitFor(what = "close heard") { "close:true" in heard }
        assertEquals(listOf("received", "impression", "close:true"), heard)
    }

    @Test
    fun splashViewWithACorruptCachedImageReportsTheFailure() {
        cacheCorruptSplashAd()
        val view = loadSplashView(timeout = 3000)
        waitFor(what = "close heard") { heard.any { it.startsWith("close:") } }
        assertEquals(listOf("failed:ERROR_CODE_INTERNAL", "close:false"), heard)
        assertNull(view.drawable)
    }

    @Test
    fun anAdLaterThanTheTimeoutIsReportedAsNoFillAndDropped() {
        val view = loadSplashView(timeout = 1)
        waitFor(what = "close heard") { "close:false" in heard }
        // the ad that comes after the timeout is neither shown nor counted
        waitFor(what = "the late answers") { server.received("RequestAds").size == 2 }
        idleFor(800)
        assertEquals(listOf("failed:ERROR_CODE_AD_NO_FILL", "close:false"), heard)
        assertNull(view.drawable)
        assertTrue(server.events("AD_IMPR").isEmpty())
    }
}
