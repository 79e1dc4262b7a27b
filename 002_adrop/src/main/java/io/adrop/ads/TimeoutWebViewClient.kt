package io.adrop.ads

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adrop.ads.model.AdropErrorCode

// SDK 커스텀 클라이언트 — 로딩 시작 후 5초 안에 페이지가 끝나지 않으면 네트워크 오류로 처리
internal class TimeoutWebViewClient(val callback: (AdropErrorCode?) -> Unit) : WebViewClient() {

    /**
     * handled makes the callback fire at most once: either onPageFinished reports null or the
     * 5-second timeout reports ERROR_CODE_NETWORK.
     */
    var handled = false
    var pageFinished = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // 로딩 시작 시 타임아웃 스케줄
        val executor = AdropSdk.getInstance().executor
        executor.runSafely(PostDelayedRunnable(executor, {
            if (!handled && !pageFinished) {
                handled = true
                callback(AdropErrorCode.ERROR_CODE_NETWORK)
            }
        }, 5000L))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A finish that arrives after the timeout has fired is ignored.
        if (handled) return
        handled = true
        pageFinished = true
        callback(null)
    }
}
