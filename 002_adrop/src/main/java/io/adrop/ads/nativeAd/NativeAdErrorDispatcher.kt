/*
 * Delivers a native ad load failure to its listener by posting the call onto the SDK executor
 * instead of calling it on the caller's thread.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.AdropSdk
import io.adrop.ads.model.AdropErrorCode

internal class NativeAdErrorDispatcher(
    private val sdk: AdropSdk,
    private val listener: AdropNativeAdListener,
) : (AdropErrorCode) -> Unit {
    /**
     * Lets this object be passed anywhere an (AdropErrorCode) -> Unit callback is expected.
     */
    override fun invoke(code: AdropErrorCode) = reportError(code)

    /** 에러를 executor 를 통해 리스너로 전달한다. */
    fun reportError(code: AdropErrorCode) {
        sdk.executor.execute { dispatchFailure(listener, code) }
    }

    companion object {
        @JvmStatic
        fun dispatchFailure(listener: AdropNativeAdListener, code: AdropErrorCode) =
            listener.onAdsFailedToReceive(code)
    }
}
