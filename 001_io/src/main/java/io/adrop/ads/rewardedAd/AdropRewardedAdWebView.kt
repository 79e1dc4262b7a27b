package io.adrop.ads.rewardedAd

import android.content.Context
import android.util.AttributeSet
import io.adrop.ads.interstitial.AdropInterstitialAdWebView
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

/**
 * 리워드 광고용 WebView. 인터스티셜 WebView 에 보상 요청과 음소거 요청 리스너
 * ([onRewardRequestedListener], [onMuteRequestedListener]) 를 더한다.
 */
class AdropRewardedAdWebView(context: Context, attrs: AttributeSet?) :
    AdropInterstitialAdWebView(context, attrs) {

    /** 광고가 보상을 요청할 때 호출된다. */
    var onRewardRequestedListener: ((Int, Int) -> Unit)? = null
    /** 광고가 음소거 변경을 요청할 때 호출된다. */
    var onMuteRequestedListener: ((Boolean) -> Unit)? = null

    init {
        // 리워드 전용 컨트롤러를 사용한다.
        _mraidController = AdropRewardedAdController(WeakReference(this))
    }

    override fun createController(): MraidController {
        // Falls back to a new rewarded controller if `_mraidController` is still null, for example
        // when called before this class's init block has run.
        return _mraidController ?: AdropRewardedAdController(WeakReference(this))
    }

    // 리스너를 해제한 뒤 상위 정리를 수행한다.
    override fun destroyView() {
        // Listeners are cleared before the parent teardown, so nothing it triggers can reach them.
        onRewardRequestedListener = null
        onMuteRequestedListener = null
        super.destroyView()
    }
}
