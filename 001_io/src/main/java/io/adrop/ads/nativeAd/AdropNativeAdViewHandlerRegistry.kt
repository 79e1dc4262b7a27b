/*
 * Keeps one process-wide list of native ad view handlers and returns the first registered handler
 * whose canHandle accepts an ad.
 */
package io.adrop.ads.nativeAd

import java.util.concurrent.CopyOnWriteArrayList

object AdropNativeAdViewHandlerRegistry {
    private val handlers = CopyOnWriteArrayList<AdropNativeAdViewHandler>()

    fun register(handler: AdropNativeAdViewHandler) {
        handlers.add(handler)
    }

    fun findHandler(ad: AdropNativeAd): AdropNativeAdViewHandler? {
        return handlers.firstOrNull { it.canHandle(ad) }
    }
}
