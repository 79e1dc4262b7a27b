/*
 * Blocks every URL navigation routed through the string overload and hands the URL to the
 * listener. Both request-intercept overloads return null, so resources load normally.
 */
package io.adrop.ads;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * {@link WebViewClient} that reports every navigation attempt through an {@link UrlLoadListener}.
 */
public class UrlInterceptingWebViewClient extends WebViewClient {
    /**
     * With no listener set, navigations are still blocked but go unreported.
     */
    public UrlLoadListener listener;

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            // A null URL is passed as an empty string, so the listener never receives null.
            listener.onUrl(url != null ? url : "");
        }

        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }
}
