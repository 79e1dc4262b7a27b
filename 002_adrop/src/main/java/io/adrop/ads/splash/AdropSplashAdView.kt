/*
 * Loads a splash ad through a SplashAdLoader, shows its cached image in this ImageView and reports
 * each outcome to the listener. load hands a SplashShowCallback to the loader. show checks the
 * transaction id and the cached file, decodes the image, starts visibility tracking and posts
 * VALID, or else posts INVALID followed by CLOSE. Timers schedule the impression and close tasks,
 * and every listener call goes through postState onto the SDK executor. destroy cancels all
 * timers, stops tracking and drops the loader and listener.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import io.adrop.ads.AdEventType
import io.adrop.ads.AdropSdk
import io.adrop.ads.SplashAdLoader
import io.adrop.ads.SplashCloseTimerTask
import io.adrop.ads.SplashAdTimerTask
import io.adrop.ads.SplashShowCallback
import io.adrop.ads.SplashVisibilityListener
import io.adrop.ads.model.AdropErrorCode
import java.io.FileInputStream
import java.util.Timer

/**
 * Image view that loads and shows a splash ad of an ad unit.
 *
 * Set a [listener] to receive the ad events, then call [load].
 */
class AdropSplashAdView : ImageView {
    internal var request: SplashAdLoader? = null
    private var impressionTimer: Timer? = null
    /**
     * Read when CLOSE is reported, so the listener learns whether an impression happened before
     * closing.
     */
    internal var impressed = false
    private var closeTimer: Timer? = null
    private var closed = false
    /**
     * With the default 0, closeDelay clamps this to 500 ms; 5000 would become 3000 ms.
     */
    internal var closeDelayMillis = 0
    var listener: AdropSplashAdViewListener? = null

    var creativeId: String = ""
        internal set

    /**
     * @param unitId            ad unit id
     * @param adRequestTimeout  timeout when requesting ads
     */
    constructor(context: Context, unitId: String, adRequestTimeout: Long = 1000L) : this(context, null) {
        // Only this constructor creates a loader. A view built from XML keeps request null, so
        // load does nothing and unitId and txId read as empty.
        request = SplashAdLoader(context, unitId, adRequestTimeout)
    }

    // Close delay, kept between 500 and 3000 ms.
    private val closeDelay: Long
        get() = closeDelayMillis.toLong().coerceIn(500L, 3000L)

    val isClosed: Boolean
        get() = closed

    val unitId: String
        get() = request?.unitId ?: ""

    val txId: String
        get() = request?.txId ?: ""

    /**
     * Keeps the text after the first colon, so "a:42" gives "42". A value without a colon is
     * returned whole.
     */
    val campaignId: String
        get() = request?.campaignId?.substringAfter(":") ?: ""

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun load() {
        request?.load(SplashShowCallback(this))
    }

    @Deprecated("Warning: Set the splash ad duration in the ad unit settings on the Adrop console.")
    var displayDuration: Long = 1000L

    /**
     * Also cancels the loader's own timer before dropping the loader, so later load calls do
     * nothing.
     */
    fun destroy() {
        impressionTimer?.cancel()
        impressionTimer = null
        closeTimer?.cancel()
        closeTimer = null
        AdropSdk.getInstance().visibilityTracker.untrackView(this)
        setImageBitmap(null)

        val loader = request
        if (loader != null) {
            loader.timer?.cancel()
            loader.timer = null
        }

        request = null
        listener = null
    }

    /**
     * Shows the cached image of [url], or reports the failure and closes the ad.
     */
    internal fun show(url: String, code: AdropErrorCode?) {
        val loader = request
        // A null loader also lands here, since txId is then empty. A missing cached file reports
        // the given code, or no-fill when none is given.
        if (txId.isEmpty() || (loader != null && loader.buildImageFile(url)?.exists() != true)) {
            postState(AdEventType.INVALID, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postState(AdEventType.CLOSE, null)
            return
        }

        // Covers buildImageFile returning null, which the check above lets through.
        val file = request?.buildImageFile(url)
        if (file == null) {
            postState(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postState(AdEventType.CLOSE, null)
            return
        }

        try {
            FileInputStream(file).use { stream ->
                // A file that is not a decodable image gives null, which counts as a decode error.
                setImageBitmap(BitmapFactory.decodeStream(stream) ?: throw IllegalStateException("undecodable splash image"))
            }
            // Tracking begins only after the bitmap is set, so a failed decode is never tracked.
            AdropSdk.getInstance().visibilityTracker.trackView(this, SplashVisibilityListener(this))
            postState(AdEventType.VALID, null)
        } catch (e: Exception) {
            // Any failure while opening or decoding, including an undecodable image, is reported
            // as an internal error rather than no-fill.
            postState(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            postState(AdEventType.CLOSE, null)
        }
    }

    internal fun startTimer() {
        // Only the first call schedules anything. The impression task runs after 500 ms, and the close
        // task is scheduled once, after closeDelay.
        if (impressionTimer == null) {
            val timer = Timer()
            impressionTimer = timer
            timer.schedule(SplashAdTimerTask(this), 500L)
            if (closeTimer == null) {
                val close = Timer()
                closeTimer = close
                close.schedule(SplashCloseTimerTask(this), closeDelay)
            }
        }
    }

    /**
     * Leaves the close timer running. Because impressionTimer is cleared, a later startTimer
     * schedules a fresh impression task but no second close task.
     */
    internal fun stopTimer() {
        impressionTimer?.cancel()
        impressionTimer = null
    }

    @JvmName("stopCloseTimer") // called from the Java SplashCloseTimerTask
    internal fun stopCloseTimer() {
        closeTimer?.cancel()
        closeTimer = null
    }

    internal fun release() {
        AdropSdk.getInstance().visibilityTracker.untrackView(this)
    }

    /**
     * Listener callbacks run on the SDK executor, not on the calling thread.
     */
    fun postState(type: AdEventType, code: AdropErrorCode?) {
        AdropSdk.getInstance().executor.execute {
            notifyListener(type, this, code)
        }
    }

    companion object {
        private fun notifyListener(type: AdEventType, view: AdropSplashAdView, code: AdropErrorCode?) {
            when (type) {

                AdEventType.VALID -> {
                    view.listener?.onAdReceived(view)
                }

                AdEventType.INVALID -> {
                    // A null code falls back to no-fill, matching the default used in show.
                    val errorCode = code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                    view.listener?.onAdFailedToReceive(view, errorCode)
                }

                AdEventType.AD_IMPR -> {
                    view.listener?.onAdImpression(view)
                }

                AdEventType.CLOSE -> {
                    // Sets closed before notifying, so isClosed already reads true inside
                    // onAdClose.
                    view.closed = true
                    view.listener?.onAdClose(view, view.impressed)
                    AdropSdk.getInstance().visibilityTracker.untrackView(view)
                }

                else -> {
                }
            }
        }
    }
}
