/*
 * Runs follow-up work once a banner's page finishes loading. It first runs the host's carousel
 * gate open action if that gate is marked opened. It then clears the page's root inline height
 * when the parent banner asks for it.
 */
package io.adrop.ads;

import android.webkit.WebView;

import io.adrop.ads.banner.AdropBanner;

/**
 * WebViewClient for the banner webview. Adjusts the page once it has finished loading.
 */
public final class BannerWebViewClient extends UrlInterceptingWebViewClient {
    public final AdropWebView host;

    public BannerWebViewClient(AdropWebView adropWebView) {
        host = adropWebView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Keeps the base client's page-finished handling before the banner-specific steps.
        super.onPageFinished(webView, url);

        ActionCallbacks gate = AdropWebView.carouselGateOf(host);
        if (gate.opened) {
            gate.getOnOpen().execute();
        }

        AdropBanner banner = AdropWebView.parentOf(host);
        if (banner != null) {
            if (banner.getShouldAdjustHtmlStyle()) {
                // Assigning an empty string removes the inline height on the root element; the
                // null callback means the script result is ignored.
                host.evaluateJavascript("javascript:(function() { document.documentElement.style.height = ''; })()", null);
            }
        }
    }
}
