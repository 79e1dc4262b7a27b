/*
 * Keeps one shared, thread-safe map from string keys to interstitial activities.
 */
package io.adrop.ads.interstitial

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

internal object AdropInterstitialActivityManager {
    /**
     * Null keys or values throw, because ConcurrentHashMap rejects them.
     */
    val activities = ConcurrentHashMap<String, Activity>()
}
