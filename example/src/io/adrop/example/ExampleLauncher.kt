/*
 * Turns the system properties example.format and example.unit into the first Intent. It then steps
 * Robolectric's main looper in 20 ms steps for six seconds, launching any activity the app starts
 * along the way. Afterwards it prints the Invoke and SendEvent requests the server received and
 * stops the server. LoadingWebView is installed as the WebView shadow for the whole run.
 */
package io.adrop.example

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.adrop.ads.SizedWebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import stub.adserver.StubAdServer
import java.time.Duration

/**
 * Runs the example host app under Robolectric, the Android host here (`example/run`): it starts the
 * stand-in ad server, launches the app's first activity for the format and unit id given, and then
 * plays the device's part for a few seconds: the app in front, time passing, each activity the app
 * starts launched.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ExampleLauncher.LoadingWebView::class])
class ExampleLauncher {
    /** Robolectric's WebView renders nothing; like a real one, this one reports each page it is given as loaded. */
    @Implements(WebView::class)
    class LoadingWebView : SizedWebView() {
        /**
         * The WebView this shadow is attached to; it is the view passed to the client callbacks.
         */
        @RealObject
        private lateinit var view: WebView

        @Implementation
        override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
            // Posted rather than called directly, so page started and finished arrive on a later
            // looper turn, after loadDataWithBaseURL has returned. With no client set, nothing is
            // called.
            Handler(Looper.getMainLooper()).post { webViewClient?.run { onPageStarted(view, baseUrl, null); onPageFinished(view, baseUrl) } }
        }
    }

    @Test
    fun launch() {
        val server = StubAdServer.load().start()
        val app = RuntimeEnvironment.getApplication()
        val format = System.getProperty("example.format", "banner")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // For "splash", the app's own launcher activity starts first, found through the package
        // manager. single() throws unless exactly one activity answers MAIN with the LAUNCHER
        // category.
        val first = if (format == "splash") main.setClassName(app, app.packageManager.queryIntentActivities(main, 0).single().activityInfo.name)
        else Intent(app, ExampleActivity::class.java).putExtra("format", format).putExtra("unit", System.getProperty("example.unit"))
        launch(first)
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        val end = System.currentTimeMillis() + 6_000
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Each step sleeps 20 ms of real time and advances the looper clock by the same 20 ms,
            // so wall-clock checks and posted tasks move together. The 6000 ms window gives about
            // 300 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // At most one started activity is taken from the app's queue per step and launched.
            shadowOf(app).nextStartedActivity?.let(::launch)
        }
        server.requests.filter { it.first == "Invoke" || it.first == "SendEvent" }
            .forEach { (operation, input) -> println("server received: $operation $input") }
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent) {
        val name = intent.component?.className
        // An intent with no component, such as a link to view, is only printed and not resolved.
        if (name == null) return println("example: app opens ${intent.action} ${intent.dataString}")
        // Prints the simple class name: io.adrop.example.ExampleActivity becomes ExampleActivity.
        println("example: starts ${name.substringAfterLast('.')}")
        // setup runs create, start and resume, so the activity is in front like a launched one.
        Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }
}
