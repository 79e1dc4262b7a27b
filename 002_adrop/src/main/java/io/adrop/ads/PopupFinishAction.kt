/*
 * Invoking it passes the held popup activity to AdropPopupAdActivity.completeDismiss, the same
 * call PopupDismissAction makes.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupFinishAction(private val activity: AdropPopupAdActivity) : () -> Unit {
    override fun invoke() {
        AdropPopupAdActivity.completeDismiss(activity)
    }
}
