/*
 * Keeps a weak reference to the last registered popup activity, so it can be finished later
 * without keeping it alive.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import java.lang.ref.WeakReference

internal object AdropPopupActivityManager {
    var currentActivityRef: WeakReference<Activity>? = null

    fun setCurrentActivity(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }
}
