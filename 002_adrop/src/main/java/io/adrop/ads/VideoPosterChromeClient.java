package io.adrop.ads;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

/**
 * {@link WebChromeClient} that only supplies a shared default video poster bitmap.
 */
public final class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        return WebViewRegistry.INSTANCE.getVideoPoster();
    }
}
