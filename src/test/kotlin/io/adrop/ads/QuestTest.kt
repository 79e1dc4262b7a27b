package io.adrop.ads

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import io.adrop.ads.TestHost.app
import io.adrop.ads.TestHost.finishLoading
import io.adrop.ads.TestHost.start
import io.adrop.ads.TestHost.waitFor
import io.adrop.ads.banner.AdropQuestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestTest {
    /** The intent of the quest activity that the SDK started last, or null if it started none. */
    private fun startedQuest(): Intent? = shadowOf(app).nextStartedActivity?.also {
        assertEquals(AdropQuestActivity::class.java.name, it.component?.className)
    }

    private fun startedQuestUrl() = startedQuest()?.getStringExtra("ADROP_QUEST_DESTINATION_URL")

    /** The quest activity created and resumed from [intent], as the system starts it. */
    private fun questActivity(intent: Intent) = Robolectric.buildActivity(AdropQuestActivity::class.java, intent).setup()

    @Test
    fun openQuestStartsActivityWithQuestUrl() {
        start()
        Adrop.openQuest(app, "ch1", "missions/daily")
        assertEquals("${ApiEndpoints.questUrl}/ch1/missions/daily", startedQuestUrl())
        Adrop.openQuest(app, "ch1", "/home")
        assertEquals("${ApiEndpoints.questUrl}/ch1/home", startedQuestUrl())
    }

    @Test
    fun deepLinkOpensOnlyHttpLandingUrlsInQuestPage() {
        start()
        fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("host://open$query"))
        assertTrue(Adrop.handleDeepLink(link("?adrop_landing_url=https%3A%2F%2Fquest.adrop.io%2Fevent")))
        val quest = questActivity(startedQuest()!!)
        assertEquals("https://quest.adrop.io/event", shadowOf(quest.get().webView).lastLoadedUrl)
        quest.pause().stop()
        assertFalse(Adrop.handleDeepLink(link("?adrop_landing_url=javascript%3Aalert(1)")))
        assertFalse(Adrop.handleDeepLink(link("?other=1")))
        assertNull(startedQuestUrl())
    }

    @Test
    fun jsBridgeAnswersGetAppVersionAndCloses() {
        start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.3.4"
        Adrop.openQuest(app, "ch1", "/")
        val quest = questActivity(startedQuest()!!)
        val activity = quest.get()
        val webView = shadowOf(activity.webView)
        assertSame(activity, webView.getJavascriptInterface("Android"))
        activity.callHandler("req_1", "getAppVersion")
        TestHost.idle()
        // JSON quoting writes "/" as "\/", which a JavaScript string reads as "/"
        assertEquals("window.bridge._receiveResult(\"req_1\", \"android/${Adrop.sdkVersion}/2.3.4\")", webView.lastEvaluatedJavascript.replace("\\/", "/"))
        activity.close()
        assertTrue(activity.isFinishing)
        quest.pause().stop()
    }

    @Test
    fun pageNotLoadedInTimeClosesActivity() {
        start()
        Adrop.openQuest(app, "ch1", "/")
        val activity = questActivity(startedQuest()!!).get()
        waitFor(timeoutMs = 8_000, what = "quest closed") { activity.isFinishing }
        assertEquals(app.getString(R.string.adrop_quest_loading_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imageFailingBeforeThePageFinishesStillShowsThePage() {
        start()
        Adrop.openQuest(app, "ch1", "/")
        val quest = questActivity(startedQuest()!!)
        val webView = quest.get().webView
        val image = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse("https://quest.adrop.io/missing.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, image, null)
        finishLoading(webView)
        TestHost.idle()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.bridge = {"))
        assertEquals(View.VISIBLE, webView.visibility)
        quest.pause().stop()
    }

    @Test
    fun intentLinkToAnAbsentAppWithNoStoreIsNotHandled() {
        start()
        Adrop.openQuest(app, "ch1", "/")
        val quest = questActivity(startedQuest()!!)
        // no activity on this device takes the link or the store page
        shadowOf(app).checkActivities(true)
        assertFalse(quest.get().handleUrlLoading("intent://open#Intent;scheme=example;package=com.example.absent;end"))
        quest.pause().stop()
    }
}
