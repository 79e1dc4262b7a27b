/*
 * Backs the quest webview with two behaviors. It supplies a default video poster sized from the
 * registry's screen width and height. It also routes file chooser requests to the quest activity.
 * It keeps at most one pending file callback on the activity, answering any earlier one before
 * storing the new one and launching the picker through the activity's launcher.
 */
package io.adrop.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import io.adrop.ads.banner.AdropQuestActivity;

/**
 * WebChromeClient for the quest webview. Delegates file chooser requests to the host activity.
 */
public final class QuestChromeClient extends WebChromeClient {
    public final AdropQuestActivity activity;

    public QuestChromeClient(AdropQuestActivity adropQuestActivity) {
        activity = adropQuestActivity;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // Both registry values are read as Number and cut to int, so fractional dp sizes lose
        // their fraction.
        return Bitmap.createBitmap((int) ((Number) LazyServiceRegistry.screenWidthDp.getValue()).doubleValue(),
                (int) ((Number) LazyServiceRegistry.screenHeightDp.getValue()).doubleValue(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public final boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A leftover callback is answered with null first, so no earlier chooser request is left
        // waiting without a reply.
        ValueCallback<Uri[]> existing = activity.filePathCallback;
        if (existing != null) {
            existing.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;

        // Launch the system file picker
        if (fileChooserParams != null) {
            try {
                Intent intent = fileChooserParams.createIntent();
                if (intent != null) {
                    activity.fileChooserLauncher.launch(intent);
                }
            } catch (ActivityNotFoundException ex) {
                activity.filePathCallback = null;
                return false;
            }
        }
        // True is returned even when the params or intent are null, leaving the callback stored on
        // the activity.
        return true;
    }
}
