/*
 * Holds the state of one interstitial ad and turns result codes from the full-screen activity into
 * listener callbacks. Loading goes through validateAndLoad, which keeps the ad data only when its
 * format matches the unit's format. Backfill ids are then reported ready at once; other ads go to
 * loadAd, which hands startLoad to the SDK executor to render the creative in a web view
 * registered under the ad id. openActivity passes this receiver to AdropInterstitialAdActivity,
 * and results come back on the main looper through onReceiveResult. Every listener call is posted
 * to the SDK executor and is dropped once the ad or its listener is gone.
 */
package io.adrop.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.interstitial.AdropInterstitialAdActivity
import io.adrop.ads.interstitial.AdropInterstitialAdListener
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference

/**
 * Results arrive on the main thread because the handler wraps the main looper. The ad and context
 * are held weakly, so this receiver, which is put into an Intent, does not hold them strongly.
 */
class InterstitialAdResultReceiver(
    context: Context?,
    val unitId: String,
    ad: AdropInterstitialAd,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    val contextRef = WeakReference(context)
    val adRef = WeakReference(ad)
    /**
     * Captured once at construction, so a click can still open a URL after the original context
     * has been collected.
     */
    val appContext: Context? = contextRef.get()?.applicationContext

    var loading: Boolean = false
    var shown: Boolean = false
    var clickRecorded = false
    var impressionRecorded = false
    var adData: AdropAdData? = null

    @Volatile
    var opened: Boolean = false

    /**
     * When this is true at close time, the close result releases the web view registered under the
     * ad id and forgets the ad data.
     */
    @Volatile
    var pendingDestroy: Boolean = false

    fun getListener(): AdropInterstitialAdListener? = adRef.get()?.interstitialAdListener

    /**
     * Showing is allowed only when no load is in progress and a non-empty ad id is held.
     */
    fun canShow(): Boolean {
        val data = adData
        return !loading && data != null && !data.id.isNullOrEmpty()
    }

    /**
     * Backfill ads skip web view loading, impression tracking and click handling; an id like
     * backfill_x counts, and a missing id does not.
     */
    val isBackfill: Boolean
        get() = adData?.id?.startsWith("backfill_") ?: false

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Only result code 1002 carries an action; any other code or unknown action is ignored.
        if (resultCode == 1002) {
            when (resultData?.getInt("Adrop_Interstitial_Action")) {
                // opened
                2003 -> {
                    opened = true
                    dispatchEvent(AdEventType.OPEN, null)
                }

                // closed
                2002 -> {
                    opened = false
                    dispatchEvent(AdEventType.CLOSE, null)
                    if (pendingDestroy) {
                        pendingDestroy = false
                        // The release is keyed by the ad id because startLoad registered the web
                        // view under that id.
                        adData?.id?.let { WebViewRegistry.scheduleRelease(it) }
                        adData = null
                    }
                }

                // clicked
                2001 -> {
                    val url = resultData?.getString("Adrop_Interstitial_Open_Url")
                    val data = adData
                    val id = data?.id
                    if (isBackfill || data == null || id == null) return
                    val ctx = contextRef.get() ?: appContext
                    if (ctx != null) {
                        // A browserTarget of 0 or an absent one opens the URL with UrlOpener.open,
                        // and any other value opens a custom tab; a missing URL is passed as an
                        // empty string.
                        val target = data.browserTarget ?: 0
                        val openUrl = url.orEmpty()
                        if (target == 0) {
                            UrlOpener.open(ctx, openUrl)
                        } else {
                            UrlOpener.openCustomTab(ctx, openUrl)
                        }
                    }
                    // The URL opens on every click, while tracking and the AD_CLICK event are
                    // gated by clickRecorded.
                    if (!clickRecorded) {
                        val sdk = AdropSdk.getInstance()
                        sdk.scope.launch(AdClickTracker(sdk, this, id))
                        dispatchEvent(AdEventType.AD_CLICK, null)
                    }
                }

                // failed to show
                2004 -> {
                    dispatchEvent(AdEventType.OPEN_INVALID, null)
                }

                // back pressed
                2005 -> {
                    handleBackPressed()
                }

                // impression
                2000 -> {
                    // Impressions count at most once per receiver, because the flag is set before
                    // the id check; a null id therefore also blocks later impressions.
                    if (isBackfill || impressionRecorded) return
                    impressionRecorded = true
                    val id = adData?.id
                    if (id != null) {
                        val sdk = AdropSdk.getInstance()
                        sdk.scope.launch(InterstitialImpressionTracker(sdk, this, id))
                        dispatchEvent(AdEventType.AD_IMPR, null)
                    }
                }
            }
        }
    }

    fun dispatchEvent(type: AdEventType, errorCode: AdropErrorCode?) {
        val executor = AdropSdk.getInstance().executor
        executor.execute { notifyListener(type, this, errorCode) }
    }

    fun openActivity(activity: Activity) {
        val data = adData
        val intent = Intent(activity, AdropInterstitialAdActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("interstitial_result_receiver", this)
        intent.putExtra("interstitial_web_data", data?.creative)
        intent.putExtra("interstitial_unit_id", unitId)
        intent.putExtra("interstitial_tx_id", data?.id)
        activity.startActivity(intent)
    }

    /**
     * An empty or missing id reports no-fill and a collected context reports an internal error;
     * both paths clear loading and adData before the event.
     */
    fun loadAd(data: AdropAdData) {
        val id = data.id
        if (id == null || id.isEmpty()) {
            loading = false
            adData = null
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }

        val ctx = contextRef.get()
        if (ctx == null) {
            loading = false
            adData = null
            dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            return
        }

        val executor = AdropSdk.getInstance().executor
        // The web view is registered under the ad id, not this receiver's unitId.
        executor.execute { startLoad(ctx, this, id, data) }
    }

    fun handleBackPressed() {
        val executor = AdropSdk.getInstance().executor
        executor.execute { invokeCloseListener(this) }
    }

    companion object {
        @JvmStatic
        fun startLoad(context: Context, receiver: InterstitialAdResultReceiver, txId: String, data: AdropAdData) {
            val activity = context as? Activity
            if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                receiver.loading = false
                receiver.adData = null
                receiver.dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
                return
            }

            val mraidWebView = MraidWebView(context)
            val loadCallback = InterstitialLoadCallback(receiver, txId)
            WebViewRegistry.loadHtml(txId, mraidWebView, data.creative, loadCallback)
        }

        @JvmStatic
        fun notifyListener(type: AdEventType, receiver: InterstitialAdResultReceiver, errorCode: AdropErrorCode?) {
            // Events are dropped when the ad or its listener is gone. A null error code defaults
            // to no-fill for INVALID and to internal for OPEN_INVALID.
            val ad = receiver.adRef.get() ?: return
            val listener = receiver.getListener() ?: return
            when (type) {
                AdEventType.VALID -> listener.onAdReceived(ad)
                AdEventType.INVALID -> listener.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEventType.CLOSE -> listener.onAdDidDismissFullScreen(ad)
                AdEventType.OPEN -> listener.onAdDidPresentFullScreen(ad)
                AdEventType.OPEN_INVALID -> listener.onAdFailedToShowFullScreen(ad, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdEventType.AD_IMPR -> listener.onAdImpression(ad)
                AdEventType.AD_CLICK -> listener.onAdClicked(ad)
                else -> {}
            }
        }

        @JvmStatic
        fun invokeCloseListener(receiver: InterstitialAdResultReceiver) {
            val ad = receiver.adRef.get() ?: return
            receiver.adRef.get()?.closeListener?.onBackPressed(ad)
        }

        @JvmStatic
        fun validateAndLoad(receiver: InterstitialAdResultReceiver, data: AdropAdData?, errorCode: AdropErrorCode?) {
            var valid = false
            if (data != null && !data.id.isNullOrEmpty()) {
                val format = data.format ?: 0
                val targetFormat = receiver.adRef.get()?.adUnit?.format ?: AdFormat.INTERSTITIAL
                if (format == targetFormat.ordinal) {
                    valid = true
                }
            }
            if (!valid) {
                receiver.loading = false
                receiver.adData = null
                receiver.dispatchEvent(AdEventType.INVALID, errorCode)
            } else {
                receiver.adData = data
                // Backfill ads are reported valid without rendering; other ads continue through
                // loadAd with the stored data.
                if (receiver.isBackfill) {
                    receiver.loading = false
                    receiver.dispatchEvent(AdEventType.VALID, null)
                } else {
                    val current = receiver.adData
                    if (current != null) {
                        receiver.loadAd(current)
                    }
                }
            }
        }
    }
}
