/*
 * Function object that, when invoked, hands its popup ad activity to
 * AdropPopupAdActivity.completeDismiss.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupDismissAction(private val activity: AdropPopupAdActivity) : () -> Unit {
    override fun invoke() {
        AdropPopupAdActivity.completeDismiss(activity)
    }
}
