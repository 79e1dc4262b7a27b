package io.adrop.ads

import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adrop.ads.banner.AdropQuestActivity

class QuestWebViewClient(
    private val activity: AdropQuestActivity,
    private val webView: WebView
) : WebViewClient() {
    // adrop.io and its subdomains stay in the WebView. quest.adrop.io matches, but
    // adrop.io.example.com does not.
    private val hostRegex = Regex("^([a-zA-Z0-9-]+\\.)*adrop\\.io$")

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url
        val host = url?.host

        // Requests without a URL or host load normally.
        if (request == null || url == null || host == null) {
            return false
        }

        if (hostRegex.matches(host)) {
            return false
        }

        return activity.handleUrlLoading(request.url.toString())
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String
    ): Boolean {
        // Before API 24 only this overload is called, so it must handle the override. Newer
        // versions use the request overload.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The same rule as the request overload: no host, adrop.io and its subdomains load
            // normally.
            val host = Uri.parse(url).host
            if (host == null || hostRegex.matches(host)) false
            else activity.handleUrlLoading(url)
        } else {
            super.shouldOverrideUrlLoading(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Console output from the page is silenced after every finished load.
        view?.evaluateJavascript("console.log = function() {};", null)
        view?.evaluateJavascript("console.error = function() {};", null)
        view?.evaluateJavascript("console.warn = function() {};", null)

        // pageLoaded is set on the first finished page, so the bridge is injected and the view
        // shown only once. This is skipped once the load has failed.
        if (!activity.pageLoaded && !activity.loadFailed) {
            activity.pageLoaded = true

            // Promises are stored by request id and settled when native code calls _receiveResult.
            // The counter keeps ids of calls made in the same millisecond apart.
            val script = "    (function () {\nwindow.bridge = {\n    _promises: {},\n    _seq: 0,\n    callHandler: function(name, sig, payload) {\n        return new Promise((resolver, reject) => {\n            const requestId = \"req_\" + Date.now() + \"_\" + (++window.bridge._seq)\n            window.bridge._promises[requestId] = { resolver, reject }\n            \n            window.Android.callHandler(requestId, sig)\n        })\n    },\n    _receiveResult: function(requestId, result) {\n        if (window.bridge._promises[requestId]) {\n            window.bridge._promises[requestId].resolver(result)\n            delete window.bridge._promises[requestId]\n        }\n    }\n};})()"
            webView.evaluateJavascript(script, null)

            activity.showWebViewDeferred()

            return
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        // A main-frame load error before the first finished page marks the load failed, which
        // stops later bridge injection. A failed subresource, such as an image, does not.
        if (request?.isForMainFrame != false && !activity.pageLoaded && !activity.loadFailed) {
            activity.loadFailed = true

            return
        }
    }
}
