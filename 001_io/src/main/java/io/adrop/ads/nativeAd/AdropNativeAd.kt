/*
 * Presents one native ad unit to app code as a thin front over an AdropNativeHost built from the
 * given context and this object. Each property reads the host on every access, so values change as
 * soon as the host's data does. load and destroy forward to the host.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import io.adrop.ads.model.CreativeSize
import org.json.JSONObject

class AdropNativeAd @JvmOverloads constructor(
        context: Context,
        val unitId: String,
        internal val contextId: String? = null
){
    internal val host = AdropNativeHost(context, this)

    var listener: AdropNativeAdListener? = null

    var useCustomClick = false

    val context: Context
        get() = host.context

    /**
     * False when the host has no ad data, or when the data's id is null or empty.
     */
    val isLoaded: Boolean
        get() = host.adData?.id?.isNotEmpty() == true

    val isDestroyed: Boolean
        get() = host.hasNoNativeAd

    val creativeId: String?
        get() = host.creativeId

    val txId: String?
        get() = host.txId

    val campaignId: String?
        get() = host.campaignId

    val creativeSize: CreativeSize?
        get() = host.creativeSize

    val icon: String?
        get() = host.icon

    val cover: String?
        get() = host.cover

    val headline: String?
        get() = host.headline

    val body: String?
        get() = host.body

    val creative: String?
        get() = host.creative

    val asset: String?
        get() = host.asset

    val destinationURL: String?
        get() = host.destinationURL

    val advertiserURL: String?
        get() = host.advertiserURL

    val accountTag: JSONObject?
        get() = host.accountTag

    val creativeTag: JSONObject?
        get() = host.creativeTag

    val advertiser: String?
        get() = host.advertiser

    val callToAction: String?
        get() = host.callToAction

    val extra: JSONObject?
        get() = host.extra

    val profile: AdropNativeAdProfile
        get() = host.profile

    val isBackfilled: Boolean
        get() = host.isBackfill

    fun load() {
        host.requestAd()
    }

    /**
     * Clears the listener before the host teardown, so this object keeps no reference to the app's
     * callbacks.
     */
    fun destroy() {
        listener = null
        host.destroy()
    }
}
