package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAdView

/**
 * 광고 로드 완료 후 콜백 처리
 *
 * @param view 광고를 표시할 AdropSplashAdView
 */
internal class SplashShowCallback(private val view: AdropSplashAdView): (TransactionRecord?, AdropErrorCode?) -> Unit {

    override fun invoke(ad: TransactionRecord?, errorCode: AdropErrorCode?) {

        // For txId "a:b:x_y_z", the part after the last ":" is "x_y_z", giving "y_z". With no "_"
        // the result is "".
        val creativeId = ad?.txId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        view.creativeId = creativeId
        // Without an ad, the close delay falls back to 2000 ms.
        view.closeDelayMillis = ad?.closeTime ?: 2000

        // SDK executor에서 show 호출
        AdropSdk.getInstance().executor.execute {
            showAdOnMain(view, ad, errorCode)
        }
    }

    /**
     * 광고 creative(없으면 빈 문자열)와 에러 코드로 view.show() 호출
     */
    companion object {
        private fun showAdOnMain(view: AdropSplashAdView, ad: TransactionRecord?, errorCode: AdropErrorCode?) {

            val imageUrl = ad?.creative ?: ""

            view.show(imageUrl, errorCode)
        }
    }
}
