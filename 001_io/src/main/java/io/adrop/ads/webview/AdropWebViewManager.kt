/*
 * Loads ad HTML into an AdropWebView, reports the outcome through a callback, and keeps the view
 * by transaction id for lookup and destruction. loadWebview sets up the settings, a client that
 * races page finish against a five-second timeout, and a chrome client. It then loads the HTML and
 * stores the view. Destruction runs on the UI thread executor.
 */
package io.adrop.ads.webview

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.Device
import io.adrop.ads.interstitial.AdropInterstitialAdWebView
import io.adrop.ads.model.AdropErrorCode
import java.util.WeakHashMap

object AdropWebViewManager {

    private val webViews: MutableMap<String, AdropWebView> = WeakHashMap()

    fun loadWebview(
        txId: String,
        webView: AdropWebView,
        html: String?,
        callback: (AdropErrorCode?) -> Unit
    ) {
        // Check if Activity is valid before using WebView
        val activity = webView.context as? android.app.Activity
        // A finishing or destroyed Activity returns without calling callback.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
            return
        }
        
        // An empty txId or null html is reported as no fill before any view state is touched.
        if ("" == txId || html == null) {
            callback(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }

        // destroy any WebView stored under this txId
        scheduleDestroy(txId)

        try {
            webView.settings.apply {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = false
                domStorageEnabled = true
                // Cached resources are used when present, with the network only as a fallback.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                textZoom = 100
            }

            webView.webViewClient = object : WebViewClient() {
                // Together these make callback fire at most once, from either the timeout or the
                // page finish.
                private var resultReported = false
                private var pageFinished = false

                private fun onTimeout() {
                    // Example: if the page finishes at 3 s, pageFinished is set and the check at 5
                    // s does nothing; if the page has not finished by 5 s, callback gets a network
                    // error.
                    if (!resultReported && !pageFinished) {
                        resultReported = true
                        callback(AdropErrorCode.ERROR_CODE_NETWORK)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Every page start schedules its own timeout, but resultReported lets only the
                    // first outcome reach callback.
                    AdropInternal.getInstance().uiThreadExecutor.executeAsync({
                        onTimeout()
                    }, 5000)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // A page that finishes after the timeout has already reported an error is
                    // ignored.
                    if (resultReported) {
                        return
                    }
                    resultReported = true
                    pageFinished = true
                    callback(null)
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                override fun getDefaultVideoPoster(): Bitmap {
                    // The poster is a new bitmap sized from the Device width and height.
                    val width = Device.deviceWidth.toInt()
                    val height = Device.deviceHeight.toInt()
                    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                }
            }
            webView.setBackgroundColor(Color.TRANSPARENT)

            // below Android 11, force the body to full height
            val wrappedHtml = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                val str = "<style>\n    body {\n        height: 100% !important;\n    }\n</style>"
                // The style goes just before </head> when that tag is present, otherwise at the
                // very start of the html.
                if (html.contains("</head>")) {
                    html.replace("</head>", "$str</head>")
                } else {
                    str + html
                }
            } else {
                html
            }

            webView.loadDataWithBaseURL(
                "https://ads.example",
                wrappedHtml,
                "text/html",
                "UTF-8",
                null
            )

            webViews[txId] = webView
        } catch (e: Exception) {
            // Any exception during setup or load is reported as an internal error, and the view is
            // then not stored.
            callback(AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    fun getWebView(txId: String): AdropWebView? {
        return webViews[txId]
    }

    private fun destroyWebView(txId: String) {
        webViews.remove(txId)?.let {
            // Interstitial views are torn down through destroyView, and all others through
            // WebView.destroy.
            if (it is AdropInterstitialAdWebView) {
                it.destroyView()
            } else {
                it.destroy()
            }
        }
    }

    internal fun scheduleDestroy(txId: String) {
        AdropInternal.getInstance().uiThreadExecutor.execute {
            destroyWebView(txId)
        }
    }
}
