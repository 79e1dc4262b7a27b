/*
 * Suspend callback reporting an AD_CLICK for adId, with the unit id fetched from adHolder.
 */
package io.adrop.ads

internal class AdClickReporter(
	private val sdk: AdropSdk,
	private val adId: String,
	private val adHolder: NativeAdWebView
) : suspend () -> Unit {
	override suspend fun invoke() {
		sdk.adService.trackAdEvent(
			AdEventType.AD_CLICK,
			adId,
			NativeAdWebView.fetchUnitId(adHolder)
		)
	}
}
