package io.adrop.ads

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.adserver.StubAdServer
import java.time.Duration

/** What the tests share: the stand-in ad server, and starting the SDK as a host app does. */
internal object TestHost {
    const val APP_KEY = "eyJhbGciOiJIUzI1NiJ9.eyJwbGF0Zm9ybSI6ImFuZHJvaWQiLCJhcHAiOiJ0ZXN0In0.c2lnbmF0dXJl"

    /** Started once; the SDK is pointed at it before its endpoints are first read. */
    val server: StubAdServer by lazy {
        StubAdServer.load().start().also {
            System.setProperty("adrop.apiUrl", it.url)
            System.setProperty("adrop.playerUrl", it.playerUrl)
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** A fresh SDK started through [Adrop.initialize], as a host's `Application.onCreate` does. */
    fun start(production: Boolean = false, countries: Array<String> = emptyArray(), tokenKey: String? = null): AdropSdk {
        server.requests.clear()
        AdropSdk.instance = null
        Adrop.initialize(app, production, countries, tokenKey)
        idle()
        return AdropSdk.getInstance()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A page load finishing, as a real WebView reports it to its client (Robolectric's renders nothing). */
    fun finishLoading(webView: WebView) = shadowOf(webView).webViewClient.run {
        onPageStarted(webView, "https://adrop.io/", null)
        onPageFinished(webView, "https://adrop.io/")
    }

    /** Runs the main looper, its clock going with real time, until [done] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 10_000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
