/*
 * Shows a splash ad image and reports its lifecycle to a listener. load() has the impl fetch an
 * ad, and handleAd records the creative id and close time. It then shows the cached creative image
 * on the UI thread, or reports INVALID followed by CLOSE if that fails. Once the image is shown,
 * the visibility tracker drives two timers: a 500 ms impression timer that runs only while the
 * view is more than half visible, and a close timer that is started once. All listener callbacks
 * go through sendMetric, which posts them to the UI thread.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.helper.ViewUtils
import io.adrop.ads.helper.VisibilityListener
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask

class AdropSplashAdView : ImageView {
    private var impl: AdropSplashAdImpl? = null
    /**
     * Set when the 500 ms visible period first completes; it blocks a second impression and is
     * passed to onAdClose.
     */
    private var sendingImpressionStarted: Boolean = false
    /**
     * Created at most once per visible start and not cancelled when visibility drops; only firing
     * or detachment clears it.
     */
    private var closeTimer: Timer? = null

    /** @suppress */
    var isClosed: Boolean = false
        private set

    /** @suppress */
    var creativeId: String = ""
        private set

    /** @suppress */
    private var closeTime: Int = 0

    /** @suppress */
    var listener: AdropSplashAdViewListener? = null

    /**
     * @suppress
     * displayDuration Warning
     * Set the splash ad duration in the ad unit settings on the Adrop console.
     */
    @Deprecated("Warning: Set the splash ad duration in the ad unit settings on the Adrop console.")
    var displayDuration: Long = 1000

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(
        context: Context,
        unitId: String,
        adRequestTimeout: Long = 1000,
    ) : this(context, null) {
        this.impl = AdropSplashAdImpl(context, unitId, adRequestTimeout)
    }

    /**
     * Clamps closeTime to between 500 and 3000 ms, so 200 gives 500, 2000 stays 2000 and 5000
     * gives 3000.
     */
    private val closeDelay: Long
        get() {
            var delay = closeTime.toLong()
            if (delay < 500) {
                delay = 500
            } else if (delay > 3000) {
                delay = 3000
            }

            return delay
        }

    fun getUnitId(): String {
        return impl?.unitId ?: ""
    }

    fun getTxId(): String {
        return impl?.txId ?: ""
    }

    fun getCampaignId(): String {
        // Returns the part of the impl's campaignId after the colon, or an empty string when there
        // is no impl.
        return impl?.let { StringUtils.getAfterColon(it.campaignId) } ?: ""
    }

    /**
     * @suppress
     */
    fun sendMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) {
        // Timer callbacks run on background threads, so posting here keeps every listener call on
        // the UI thread.
        AdropInternal.getInstance().uiThreadExecutor.execute {
            notifyListener(metricCode, this, errorCode)
        }
    }

    /**
     * @suppress
     */
    private fun notifyListener(
        metricCode: AdropMetricCode,
        view: AdropSplashAdView,
        errorCode: AdropErrorCode?
    ) {
        when (metricCode) {
            AdropMetricCode.VALID -> {
                listener?.onAdReceived(view)
            }

            AdropMetricCode.INVALID -> {
                // An INVALID metric without an error code is reported as no fill.
                listener?.onAdFailedToReceive(view, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            }

            AdropMetricCode.AD_IMPR -> {
                listener?.onAdImpression(view)
            }

            AdropMetricCode.CLOSE -> {
                // Marks the view closed, tells the listener whether an impression was started, and
                // stops visibility tracking for this view.
                view.isClosed = true
                listener?.onAdClose(view, view.sendingImpressionStarted)
                AdropInternal.getInstance().visibilityTracker.untrack(view)
            }
            else -> {}
        }
    }

    /**
     * @suppress
     */
    fun load() {
        // A view built from XML has no impl, so load does nothing and no callback follows.
        this.impl?.load { ad -> handleAd(ad) }
    }

    /**
     * @suppress
     */
    private fun handleAd(ad: SplashAd?) {
        // Do these tasks before ad handling
        this.creativeId = ad?.let { StringUtils.extractSuffix(it.txId) } ?: ""
        // Without an ad the close time becomes 2000, which closeDelay keeps at 2000 ms.
        this.closeTime = ad?.closeTime ?: 2000

        AdropInternal.getInstance().uiThreadExecutor.execute {
            this.show(ad?.creative ?: "")
        }
    }

    /**
     * @suppress
     */
    // Show the ad using the saved creative image or failed
    private fun show(creative: String) {
        // An empty txId means no ad was delivered, so failure and then close are reported
        // together.
        if (getTxId().isEmpty()) {
            sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            sendMetric(AdropMetricCode.CLOSE, null)
            return
        }

        // The creative must already be in the impl's image cache; nothing is downloaded here.
        val file = impl?.getCachedImageFile(creative)
        if (file == null || !file.exists()) {
            sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            sendMetric(AdropMetricCode.CLOSE, null)
            return
        }

        try {
            // A decode or tracking exception falls through to the catch block, which reports an
            // internal error and then close.
            val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            this.setImageBitmap(bitmap)
            AdropInternal.getInstance().visibilityTracker.track(this, object : VisibilityListener {
                override fun onVisibilityChanged() {
                    // Above 50 percent visible the timers start; at or below, only the impression
                    // timer is cancelled.
                    if (ViewUtils.getVisiblePercent(this@AdropSplashAdView) > 50) {
                        startTimer()
                    } else {
                        stopTimer()
                    }
                }

                override fun onDetached() {
                    stopTimer()
                    stopCloseTimer()

                    // The tracker is released only if the view is really off the window.
                    if (!this@AdropSplashAdView.isAttachedToWindow) {
                        AdropInternal.getInstance().visibilityTracker.untrack(this@AdropSplashAdView)
                    }
                }
            })

            sendMetric(AdropMetricCode.VALID, null)
        } catch (e: Exception) {
            sendMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            sendMetric(AdropMetricCode.CLOSE, null)
        }
    }

    private var delayTimer: Timer? = null

    /**
     * @suppress
     */
    private fun startTimer() {
        // A pending countdown is left running, so repeated visibility events do not restart the
        // 500 ms wait.
        if ((this.delayTimer != null)) return
        this.delayTimer = Timer()
        this.delayTimer?.schedule(object : TimerTask() {
            override fun run() {
                // Clears delayTimer so a later visible period could start a new one, but the flag
                // below stops a second impression.
                stopTimer()

                if (sendingImpressionStarted) return
                sendingImpressionStarted = true

                impl?.impression(getTxId())
                sendMetric(AdropMetricCode.AD_IMPR, null)
            }
        }, 500)

        // The close countdown starts with the first visible period and runs for closeDelay whether
        // or not the view stays visible.
        if (this.closeTimer == null) {
            this.closeTimer = Timer()
            this.closeTimer?.schedule(object : TimerTask() {
                override fun run() {
                    stopCloseTimer()
                    sendMetric(AdropMetricCode.CLOSE, null)
                }
            }, closeDelay)
        }
    }

    /**
     * @suppress
     */
    private fun stopTimer() {
        this.delayTimer?.cancel()
        this.delayTimer = null
    }

    private fun stopCloseTimer() {
        this.closeTimer?.cancel()
        this.closeTimer = null
    }
}
