/*
 * Sends one click event per ad id, remembered in the host's clickedIds map.
 */
package io.adrop.ads

internal class AdClickTrackLambda(
    private val host: AdropWebView,
    private val sdk: AdropSdk,
    private val adId: String
) : suspend () -> Unit {

    override suspend fun invoke() {
        val alreadyClicked = host.clickedIds[adId] == true
        if (alreadyClicked) return
        // Set before the suspending call, so a repeat during that call returns early.
        host.clickedIds[adId] = true
        sdk.adService.trackAdEvent(AdEventType.AD_CLICK, adId, AdropWebView.unitIdOf(host))

    }

}
