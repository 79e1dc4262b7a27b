/*
 * Keeps one web view per transaction id. loadHtml first schedules release of any view already
 * stored under the id, then configures the new view, loads the ad HTML into it and stores it.
 * release removes the entry and destroys the view, using the MRAID teardown for MraidWebView. Load
 * results and errors reach the caller through the callback.
 */
package io.adrop.ads

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.webkit.WebSettings
import io.adrop.ads.model.AdropErrorCode

internal object WebViewRegistry {

    /**
     * Entries stay until release (or the view's own destroy) removes them, so an equal txId string
     * always finds its view.
     */
    val webViews = HashMap<String, ControlledWebView>()
    val videoPoster by lazy { PlaceholderBitmapFactory() }

    fun loadHtml(
        txId: String,
        webView: ControlledWebView,
        html: String?,
        callback: (AdropErrorCode?) -> Unit
    ) {
        val activity = webView.context as? Activity

        // A finishing or destroyed activity returns without calling the callback.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return

        // An empty id or null HTML reports no-fill and stores nothing.
        if (txId.isEmpty() || html == null) {
            callback(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }

        // On the main thread, where every caller runs this, the SDK executor runs the release
        // inline, before the new view is stored.
        scheduleRelease(txId)

        try {
            with(webView.settings) {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = false
                domStorageEnabled = true
                // Cached resources are used even when stale; the network is used only when there
                // is no cache entry.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                textZoom = 100
            }

            webView.webViewClient = TimeoutWebViewClient(callback)
            webView.webChromeClient = VideoPosterChromeClient()

            webView.setBackgroundColor(Color.TRANSPARENT)

            val cssFixTag = """
                    <style>
                        body {
                            height: 100% !important;
                        }
                    </style>
                """.trimIndent()

            webView.loadDataWithBaseURL(
                "https://adrop.io",
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    html
                } else {
                    // below Android 11 the body is forced to full height
                    if (html.contains("</head>")) html.replace(
                        "</head>",
                        "$cssFixTag</head>"
                    ) else "$cssFixTag$html"
                },
                "text/html",
                "UTF-8",
                null
            )

            // The view is stored only after the load call returns. An exception skips storing and
            // reports an internal error.
            webViews[txId] = webView
        } catch (e: Exception) {
            callback.invoke(AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    fun getWebView(txId: String) = webViews[txId]

    fun scheduleRelease(txId: String) {
        AdropSdk.getInstance().executor.execute {
            release(txId)
        }
    }

    fun release(txId: String) {
        webViews.remove(txId)?.let {
            if (it is MraidWebView) it.destroyWebView() else it.destroy()
        }
    }
}
