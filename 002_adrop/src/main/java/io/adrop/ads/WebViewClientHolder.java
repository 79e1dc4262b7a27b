package io.adrop.ads;

import android.webkit.WebViewClient;

/** Takes a WebViewClient and can be closed. */
public interface WebViewClientHolder {
    void setClient(WebViewClient webViewClient);

    void onClose();
}
