/*
 * Banner load callback: it binds the data or error to the owner web view, then loads the creative
 * when one exists.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class BannerAdDataHandler(private val owner: AdropWebView) :
	Function2<AdropAdData?, AdropErrorCode?, Unit> {
	override fun invoke(adData: AdropAdData?, errorCode: AdropErrorCode?) {
		owner.bindAd(adData, errorCode, false)
		adData?.creative?.let { owner.loadCreative(it) }
	}
}
