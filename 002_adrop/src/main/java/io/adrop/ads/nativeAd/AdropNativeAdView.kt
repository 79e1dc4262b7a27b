/*
 * Binds a native ad to caller-registered asset views and turns touches on them into ad clicks.
 * setNativeAd is the entry point: it cancels any impression timer and swaps the registry handler.
 * It then either hands every asset view to that handler, or attaches per-view touch listeners,
 * moves the ad's controller view into the media view and starts visibility tracking. Asset touches
 * go through the companion helpers, which act only on an ACTION_UP inside the touched view; other
 * touches on the whole view fall back to the slop-based tap in dispatchTouchEvent. The set*View
 * methods must run before setNativeAd, because only views held at that moment get listeners.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import io.adrop.ads.AdropSdk
import io.adrop.ads.ImageLoader
import io.adrop.ads.ImpressionTimerTask
import io.adrop.ads.NativeImpressionTracker
import io.adrop.ads.TagLogger
import java.util.Timer
import kotlin.math.sqrt

/**
 * Hosts a native ad: binds the registered asset views to an ad, turns their touches into clicks
 * and tracks impressions through the SDK visibility tracker.
 */
class AdropNativeAdView(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    private val logger = TagLogger(AdropNativeAdView::class.java)

    // Re-measures and lays out the view with its current bounds.
    private val relayoutTask = Runnable {
        // EXACTLY specs reuse the current width and height, so children are re-measured while this
        // view keeps its own size.
        this.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }
    /**
     * Asset views stay null until registered; a view of the wrong type is logged and not stored,
     * so its setup step later does nothing.
     */
    private var iconView: ImageView? = null
    private var headlineView: TextView? = null
    private var bodyView: TextView? = null
    private var mediaView: AdropMediaView? = null
    private var advertiserView: TextView? = null
    private var callToActionView: TextView? = null
    /**
     * When set, a tap on that asset calls the listener instead of opening the ad destination; the
     * click is still reported to the controller when it can take one.
     */
    private var iconClickListener: OnClickListener? = null
    private var headlineClickListener: OnClickListener? = null
    private var advertiserClickListener: OnClickListener? = null
    private var profileNameClickListener: OnClickListener? = null
    private var profileLogoClickListener: OnClickListener? = null
    private var profileNameView: View? = null
    private var profileLogoView: View? = null
    private var impressionTimer: Timer? = null
    /**
     * Position of the last ACTION_DOWN in this view's coordinates, compared with the ACTION_UP
     * position against touchSlop.
     */
    private var downX: Float = 0f
    private var downY: Float = 0f
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var nativeAd: AdropNativeAd? = null
    /**
     * Handler found in the registry for the current ad; while it is set, dispatchTouchEvent skips
     * the slop tap.
     */
    private var handler: AdropNativeAdViewHandler? = null
    /**
     * Copied into the ad controller's entireClick flag here, and again in setNativeAd for ads
     * bound later.
     */
    var isEntireClick = false
        set(value) {
            field = value
            nativeAd?.controller?.entireClick = value
            if (value) {
                // The listener returns the current flag, so after a later reset to false it stays
                // attached but stops consuming touches.
                setOnTouchListener { _, _ -> isEntireClick }
            }
        }

    private fun setIcon(ad: AdropNativeAd) {
        val iconView = this.iconView
        // The is-check also serves as the null check; the touch listener below needs only a
        // non-null view.
        if (iconView is ImageView) {
            ImageLoader.load(iconView, ad.icon)
        }
        iconView?.setOnTouchListener { view, event ->
            handleIconTouch(this, ad, view, event)
        }
    }

    private fun setHeadLine(ad: AdropNativeAd) {
        headlineView?.setOnTouchListener { view, event ->
            handleHeadlineTouch(this, ad, view, event)
        }
    }

    private fun setMedia(ad: AdropNativeAd) {
        // A destroyed ad's controller view is left where it is.
        if (!ad.isDestroyed) {
            val controller = ad.controller
            (controller.parent
                    as ViewGroup?)?.removeView(controller)
            val mediaView = this.mediaView
            mediaView?.run {
                removeAllViews()
                addView(controller)
            }
        }
    }

    private fun setAdvertiser(ad: AdropNativeAd) {
        advertiserView?.setOnTouchListener { view, event ->
            handleAdvertiserTouch(this, ad, view, event)
        }
    }

    private fun setCallToAction(ad: AdropNativeAd) {
        callToActionView?.setOnTouchListener { view, event ->
            handleCallToActionTouch(this, ad, view, event)
        }
    }

    private fun setProfileLogo(ad: AdropNativeAd) {
        val profileLogoView = this.profileLogoView
        // Any View is accepted as a profile logo, but only an ImageView gets the logo image
        // loaded.
        if (profileLogoView is ImageView) {
            ImageLoader.load(profileLogoView, ad.profile.displayLogo)
        }
        profileLogoView?.setOnTouchListener { view, event ->
            handleProfileLogoTouch(this, ad, view, event)
        }
    }

    private fun setProfileName(ad: AdropNativeAd) {
        profileNameView?.setOnTouchListener { view, event ->
            handleProfileNameTouch(this, ad, view, event)
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Called by the superclass constructor before the task is initialized.
        if (relayoutTask == null) {
            return
        }

        if (!isAttachedToWindow) {
            removeCallbacks(relayoutTask)
        }

        // Posting defers the re-measure to the message queue, after the current layout request
        // returns.
        post(relayoutTask)
    }

    fun setIconView(view: View, clickListener: OnClickListener? = null) {
        if (view is ImageView) {
            iconView = view
        } else {
            logger.error("$view cannot be cast to ImageView")
        }
        // The listener is stored even when the view is rejected, but it is only reached through a
        // touch listener on a stored view.
        iconClickListener = clickListener
    }

    fun setHeadLineView(view: View, clickListener: OnClickListener? = null){
        if (view is TextView) {
            headlineView = view
        } else {
            logger.error("$view cannot be cast to TextView")
        }
        headlineClickListener = clickListener
    }

    fun setBodyView(view: View) {
        if (view is TextView) {
            bodyView = view
        } else {
            logger.error("$view cannot be cast to TextView")
        }
    }

    fun setMediaView(view: AdropMediaView) {
        mediaView = view
    }

    fun setAdvertiserView(view: View, clickListener: OnClickListener? = null) {
        if (view is TextView) {
            advertiserView = view
        } else {
            logger.error("$view cannot be cast to TextView")
        }
        advertiserClickListener = clickListener
    }

    /**
     * No listener parameter: call-to-action taps always go to the ad destination.
     */
    fun setCallToActionView(view: View) {
        if (view is TextView) {
            callToActionView = view
        } else {
            logger.error("$view cannot be cast to Button or TextView")
        }
    }

    fun setProfileNameView(view: View, clickListener: OnClickListener? = null) {
        profileNameView = view
        profileNameClickListener = clickListener
    }

    fun setProfileLogoView(view: View, clickListener: OnClickListener? = null) {
        profileLogoView = view
        profileLogoClickListener = clickListener
    }

    fun setNativeAd(ad: AdropNativeAd) {
        // A destroyed ad is ignored and the previous binding stays in place.
        if (ad.isDestroyed) {
            return
        }
        // Cleared before rebinding so a pending impression for the previous ad cannot fire here;
        // startImpressionTimer schedules only while this field is null.
        impressionTimer?.cancel()
        impressionTimer = null
        val controller = ad.controller
        val customHandler = AdropNativeAdViewHandlerRegistry.findHandler(ad)
        // Identity comparison: the same handler instance is kept without being destroyed, while a
        // different handler or none destroys the old one.
        if (customHandler !== handler) {
            handler?.destroy(this)
            handler = null
        }
        controller.entireClick = isEntireClick
        nativeAd = ad
        if (customHandler != null) {
            handler = customHandler
            // Clears listeners left by an earlier default binding so the handler alone controls
            // these views.
            iconView?.setOnTouchListener(null)
            headlineView?.setOnTouchListener(null)
            advertiserView?.setOnTouchListener(null)
            callToActionView?.setOnTouchListener(null)
            profileLogoView?.setOnTouchListener(null)
            profileNameView?.setOnTouchListener(null)
            customHandler.setupAdView(
                this, ad, iconView, headlineView, bodyView,
                mediaView, advertiserView, callToActionView,
                profileLogoView, profileNameView
            )
        } else {
            setIcon(ad)
            setHeadLine(ad)
            setMedia(ad)
            setAdvertiser(ad)
            setCallToAction(ad)
            setProfileLogo(ad)
            setProfileName(ad)
            // Only this default path registers visibility tracking; with a handler, this view
            // registers none itself.
            watchView(ad)
        }
    }

    /**
     * Stops the timer, the pending relayout, visibility tracking and the handler, then drops every
     * reference; touch listeners already set on the asset views are not removed.
     */
    fun destroy() {
        impressionTimer?.cancel()
        impressionTimer = null
        removeCallbacks(relayoutTask)
        AdropSdk.getInstance().visibilityTracker.untrackView(this)
        handler?.destroy(this)
        handler = null
        nativeAd = null
        iconView = null
        headlineView = null
        bodyView = null
        mediaView = null
        advertiserView = null
        callToActionView = null
        profileNameView = null
        profileLogoView = null
        iconClickListener = null
        headlineClickListener = null
        advertiserClickListener = null
        profileNameClickListener = null
        profileLogoClickListener = null
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val ad = nativeAd
        val controller = ad?.controller
        // When the controller can take clicks itself, or a handler is bound, touches pass straight
        // to the children.
        if (ad != null && controller != null && controller.canHandleClick()) {
            return super.dispatchTouchEvent(ev)
        }
        if (handler != null) {
            return super.dispatchTouchEvent(ev)
        }
        // A tap that moved less than the touch slop counts as a click on the whole view.
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev!!.x
                downY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                val deltaX = ev!!.x - downX
                val deltaY = ev.y - downY
                // Example: with a touch slop of 8 px, moving 3 px across and 4 px down gives a
                // distance of 5, under 8, so it is a tap; moving 6 and 8 gives 10 and is not.
                val distance = sqrt((deltaX * deltaX + deltaY * deltaY).toDouble()).toFloat()
                if (distance < touchSlop) {
                    performClick()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun performClick(): Boolean {
        // Reached from the slop tap in dispatchTouchEvent and from the framework; it returns true
        // whether or not an ad is bound.
        super.performClick()
        nativeAd?.controller?.let { controller ->
            controller.handleClick()
            // The destination opens with a null URL, only when the controller allows a whole-view
            // click and the ad does not use custom click handling.
            if (controller.canHandleEntireClick()) {
                nativeAd?.run {
                    if (!this.useCustomClick) {
                        this.controller.openDestination(null)
                    }
                }
            }
        }
        return true
    }

    /**
     * Clearing the field lets startImpressionTimer schedule again.
     */
    internal fun stopImpressionTimer() {
        impressionTimer?.cancel()
        impressionTimer = null
    }

    // Schedules the impression task once, only for ads that carry a transaction id.
    internal fun startImpressionTimer(ad: AdropNativeAd) {
        val txId = ad.controller.txId.takeIf { it.isNotEmpty() }
        if (txId == null || impressionTimer != null) {
            return
        }
        val timer = Timer()
        impressionTimer = timer
        // Fires once after 500 ms on the Timer's own background thread, not on the main thread.
        timer.schedule(ImpressionTimerTask(ad, txId, this), 500L)
    }

    fun watchView(ad: AdropNativeAd) {
        // The tracker is keyed by this view, and destroy removes it through untrackView.
        AdropSdk.getInstance().visibilityTracker.trackView(
            this,
            NativeImpressionTracker(this, ad)
        )
    }

    private companion object {
        fun handleIconTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            // Returning true consumes every touch on the icon, so the icon's own click handling
            // never runs.
            dispatchClick(target, event, ad, view.iconClickListener)
            return true
        }

        fun handleHeadlineTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            dispatchClick(target, event, ad, view.headlineClickListener)
            return true
        }

        fun handleAdvertiserTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            dispatchClick(target, event, ad, view.advertiserClickListener)
            return true
        }

        fun handleCallToActionTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            dispatchClick(target, event, ad, null)
            // A Button gets false so its own touch handling, such as the pressed state, still
            // runs; any other view consumes the touch.
            return target !is Button
        }

        fun handleProfileLogoTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            val profileLogoClickListener = view.profileLogoClickListener
            if (event.action == MotionEvent.ACTION_UP) {
                // Bounds start at 0,0 because the event coordinates are relative to the touched
                // view.
                val hitRect = Rect(0, 0, (target.right - target.left), (target.bottom - target.top))
                if (hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    if (profileLogoClickListener == null) {
                        if (ad.controller.canHandleClick()) {
                            ad.controller.handleClick()
                            // The profile link is opened here, not the ad's destinationURL.
                            val url = ad.profile.link
                            if (!ad.useCustomClick) ad.controller.openDestination(url)
                        }
                    } else {
                        if (ad.controller.canHandleClick()) {
                            ad.controller.handleClick()
                        }
                        // The listener runs even when the controller cannot take a click, in which
                        // case no click is reported.
                        profileLogoClickListener.onClick(target)
                    }
                }
            }
            return target !is Button
        }

        fun handleProfileNameTouch(
            view: AdropNativeAdView,
            ad: AdropNativeAd,
            target: View,
            event: MotionEvent
        ): Boolean {
            val profileNameClickListener = view.profileNameClickListener
            if (event.action == MotionEvent.ACTION_UP) {
                val hitRect = Rect(0, 0, (target.right - target.left), (target.bottom - target.top))
                if (hitRect.contains(event.x.toInt(), event.y.toInt())) {
                    // Same rules as the profile logo: the profile link without a listener, the
                    // listener otherwise.
                    if (profileNameClickListener == null) {
                        if (ad.controller.canHandleClick()) {
                            ad.controller.handleClick()
                            val url = ad.profile.link
                            if (!ad.useCustomClick) ad.controller.openDestination(url)
                        }
                    } else {
                        if (ad.controller.canHandleClick()) {
                            ad.controller.handleClick()
                        }
                        profileNameClickListener.onClick(target)
                    }
                }
            }
            return target !is Button
        }

        fun dispatchClick(
            target: View,
            event: MotionEvent,
            ad: AdropNativeAd,
            listener: OnClickListener?
        ) {
            // Only the finger lift counts; down and move events are ignored here but still
            // consumed by the callers.
            if (event.action != MotionEvent.ACTION_UP) {
                return
            }

            val hitRect = Rect(0, 0, (target.right - target.left), (target.bottom - target.top))
            // Lifting outside the view cancels the click; for example, a 100 by 40 view ignores an
            // ACTION_UP at x=120.
            if (!hitRect.contains(event.x.toInt(), event.y.toInt())) {
                return
            }

            if (listener != null) {
                if (ad.controller.canHandleClick()) {
                    ad.controller.handleClick()
                }
                // The listener runs even when canHandleClick is false, but then no click is
                // reported.
                listener.onClick(target)
                return
            }

            if (ad.controller.canHandleClick()) {
                ad.controller.handleClick()
                val destinationUrl = ad.destinationURL
                if (!ad.useCustomClick) {
                    ad.controller.openDestination(destinationUrl)
                }
            }
        }
    }
}
