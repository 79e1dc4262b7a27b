package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd

class SplashResultHandler(
    private val splashAd: AdropSplashAd
) : (AdEventType, AdropErrorCode?, Boolean?) -> Unit {
    override fun invoke(eventType: AdEventType, errorCode: AdropErrorCode?, impressed: Boolean?) {
        // Every result is forwarded unchanged, and impressed may be null.
        splashAd.notifyEvent(eventType, errorCode, impressed)
    }
}
