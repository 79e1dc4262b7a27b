/*
 * One-shot timer task that records a banner impression for its tracking URL, then stops the
 * banner's impression timer.
 */
package io.adrop.ads;

import io.adrop.ads.banner.AdropBanner;

import java.util.TimerTask;

public final class ImpressionTask extends TimerTask {
    public final AdropBanner banner;
    public final String trackingUrl;

    public ImpressionTask(AdropBanner adropBanner, String trackingUrl) {
        this.banner = adropBanner;
        this.trackingUrl = trackingUrl;
    }

    @Override
    public final void run() {
        AdropWebView webView = banner.getHost();
        if (webView != null) {
            webView.recordImpression(trackingUrl);
        }
        // Runs even when the banner has no host webview, so the timer is stopped whether or not an
        // impression was recorded.
        banner.stopImpressionTimer();
    }
}
