/*
 * Binds an AdropNativeAd to child views supplied by the app, loads the icon and profile logo
 * images, puts the host view inside the media view, and turns touches into clicks and impressions.
 * The app must register child views with the set...View methods before calling setNativeAd,
 * because only the views stored at that moment get wired. If the registry returns a handler for
 * the ad, that handler does the setup. Otherwise this class installs its own touch listeners and
 * starts visibility tracking. An impression is recorded after a 500 ms countdown that runs only
 * while more than 50% of the view is visible. destroy undoes the tracking, the timer and the touch
 * listeners.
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
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.ImageLoader
import io.adrop.ads.helper.ViewUtils
import io.adrop.ads.helper.VisibilityListener
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.model.AdropMetricCode
import java.util.Timer
import java.util.TimerTask
import kotlin.math.sqrt

class AdropNativeAdView(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {
    private val logger = SimpleLogger(AdropNativeAdView::class.java)
    /**
     * Posted from every requestLayout call, so each layout request is followed by an explicit
     * measure and layout at the current bounds.
     */
    private val relayoutRunnable = Runnable { measureAndLayout(this) }

    /**
     * Child views registered by the app. Each stays null unless its setter's type check passed,
     * and only the non-null ones are wired in setNativeAd.
     */
    private var iconView: View? = null
    private var headlineView: View? = null
    private var bodyView: View? = null
    private var mediaView: AdropMediaView? = null
    private var advertiserView: View? = null
    private var callToActionView: View? = null

    /**
     * Optional click listeners from the app. When one is set, a tap on that view calls it instead
     * of opening a URL, and the host is notified only if it handles clicks.
     */
    private var iconClickListener: OnClickListener? = null
    private var headlineClickListener: OnClickListener? = null
    private var advertiserClickListener: OnClickListener? = null
    private var profileNameClickListener: OnClickListener? = null
    private var profileLogoClickListener: OnClickListener? = null
    private var profileNameView: View? = null
    private var profileLogoView: View? = null

    /**
     * Non-null only while an impression countdown is pending; the start method checks it so that
     * two timers are never scheduled at once.
     */
    private var impressionTimer: Timer? = null

    /**
     * Maximum distance in pixels between the down and up positions for dispatchTouchEvent to still
     * count the gesture as a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    /**
     * The ad currently bound. It is null before setNativeAd and after destroy, and in those states
     * performClick skips all host calls.
     */
    private var nativeAd: AdropNativeAd? = null
    /**
     * Set only when a registry handler took over setup, so that destroy can let the handler tear
     * down its own work.
     */
    private var viewHandler: AdropNativeAdViewHandler? = null

    /**
     * Each assignment is copied into the bound ad's host, and setNativeAd copies the current value
     * in as well. The host therefore sees the flag whichever call comes first.
     */
    @get:JvmName("isEntireClick")
    var entireClick: Boolean = false
        set(value) {
            field = value
            nativeAd?.let {
                it.host.entireClick = value
            }

            if (value) {
                // Installed only when the value is true. The lambda reads the current flag, so it
                // consumes every touch reaching this view's onTouch until the flag is turned off.
                setOnTouchListener { _, _ -> entireClick }
            }
        }

    /**
     * Runs the normal request and also posts relayoutRunnable. The impression timer's UI-thread
     * block calls this method too.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(relayoutRunnable)
    }

    /**
     * Stores the view only if it is an ImageView. A rejected view is only logged and leaves any
     * earlier icon view in place. The listener is stored either way, but it is used only through a
     * stored view. The TextView setters below follow the same pattern.
     */
    fun setIconView(view: View, listener: OnClickListener? = null) {
        if (view is ImageView) {
            iconView = view
        } else {
            logger.log("$view cannot be cast to ImageView")
        }

        iconClickListener = listener
    }

    fun setHeadLineView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            headlineView = view
        } else {
            logger.log("$view cannot be cast to TextView")
        }

        headlineClickListener = listener
    }

    fun setBodyView(view: View) {
        if (view is TextView) {
            bodyView = view
        } else {
            logger.log("$view cannot be cast to TextView")
        }
    }

    fun setMediaView(view: AdropMediaView) {
        mediaView = view
    }

    fun setAdvertiserView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            advertiserView = view
        } else {
            logger.log("$view cannot be cast to TextView")
        }

        advertiserClickListener = listener
    }

    /**
     * Accepts any TextView. Because Button extends TextView, buttons are accepted as well.
     */
    fun setCallToActionView(view: View) {
        if (view is TextView) {
            callToActionView = view
        } else {
            logger.log("$view cannot be cast to Button or TextView")
        }
    }

    /**
     * Unlike the setters above, this accepts any View type; setProfileLogo loads the logo image
     * only if the view is an ImageView.
     */
    fun setProfileNameView(view: View, listener: OnClickListener? = null) {
        profileNameView = view
        profileNameClickListener = listener
    }

    fun setProfileLogoView(view: View, listener: OnClickListener? = null) {
        profileLogoView = view
        profileLogoClickListener = listener
    }

    /**
     * Does nothing for a destroyed ad, so the previous ad and its wiring stay bound.
     */
    fun setNativeAd(ad: AdropNativeAd) {
        if (ad.isDestroyed) {
            return
        }

        ad.host.entireClick = entireClick

        nativeAd = ad

        // A handler from the registry takes full precedence: the built-in wiring, image loading
        // and visibility tracking below are then skipped. bodyView is only ever passed to a
        // handler; the built-in path does not fill it.
        val handler = AdropNativeAdViewHandlerRegistry.findHandler(ad)
        if (handler != null) {
            viewHandler = handler
            handler.setupAdView(
                this, ad,
                iconView, headlineView, bodyView, mediaView,
                advertiserView, callToActionView
            )
        } else {
            // Each step does nothing for views that were not registered, because it uses safe
            // calls on the stored fields.
            setIcon(ad)
            setHeadLine(ad)
            setMedia(ad)
            setAdvertiser(ad)
            setCallToAction(ad)
            setProfileLogo(ad)
            setProfileName(ad)

            watchView(ad)
        }
    }

    /**
     * Stops visibility tracking and cancels any countdown still waiting, so no new impression
     * starts for a view that has been torn down.
     */
    fun destroy() {
        AdropInternal.instance.visibilityTracker.untrack(this)
        stopImpressionTimer()

        viewHandler?.destroy(this)
        viewHandler = null
        nativeAd = null

        // Removes the touch listeners installed by setNativeAd. bodyView and mediaView never got
        // one.
        listOf(iconView, headlineView, advertiserView, callToActionView, profileLogoView, profileNameView)
            .forEach { it?.setOnTouchListener(null) }

        iconView = null
        headlineView = null
        bodyView = null
        mediaView = null
        advertiserView = null
        callToActionView = null
        iconClickListener = null
        headlineClickListener = null
        advertiserClickListener = null
    }

    /**
     * When the host handles clicks itself, touches pass straight to the children. Otherwise a
     * down/up pair closer together than touchSlop counts as a tap on the whole view. For example,
     * down at (10,10) and up at (13,14) give a distance of 5, which is a tap only if touchSlop is
     * above 5. This also applies while no ad is bound.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        nativeAd?.host?.let {
            if (it.shouldHandleClick) {
                return super.dispatchTouchEvent(ev)
            }
        }

        ev?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = it.x
                    downY = it.y
                }
                MotionEvent.ACTION_UP -> {
                    val dx = it.x - downX
                    val dy = it.y - downY
                    val distance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()

                    if (distance < touchSlop) {
                        performClick()
                    }
                }
            }
        }

        // The event is still dispatched normally after the tap check, so the children receive it
        // too.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Reports the click to the host whenever an ad is bound. It then calls openUrl with null only
     * when the host wants whole-view clicks and the app did not opt into useCustomClick. It
     * returns true even when no ad is bound.
     */
    override fun performClick(): Boolean {
        super.performClick()

        nativeAd?.let {
            it.host.onClick()
        }

        nativeAd?.let {
            if (it.host.shouldHandleEntireClick) {
                if (!it.useCustomClick) {
                    it.host.openUrl(null)
                }
            }
        }

        return true
    }

    /**
     * visibility listener and impression tracking
     */
    fun watchView(ad: AdropNativeAd) {
        // onVisible checks the visible share each time it is called. Above 50% it starts the
        // countdown (this does nothing if one is already pending) and marks the player visible. At
        // 50% or less it cancels the countdown, so the 500 ms must pass in one unbroken stretch
        // above 50%.
        AdropInternal.instance.visibilityTracker.track(this, object: VisibilityListener {
            override fun onVisible() {
                if (ViewUtils.getVisiblePercent(this@AdropNativeAdView) > 50) {
                    startImpressionTimer(ad)
                    ad.host.setAdPlayerVisible(true)
                } else {
                    stopImpressionTimer()
                    ad.host.setAdPlayerVisible(false)
                }
            }

            override fun onInvisible() {
                stopImpressionTimer()
                ad.host.setAdPlayerVisible(false)
            }
        })
    }

    private fun setIcon(ad: AdropNativeAd) {
        iconView?.let {
            if (it is ImageView) {
                ImageLoader.loadImage(it, ad.icon)
            }
        }

        // The listener returns true, which consumes every event on the icon, so handleClick is the
        // icon's only click path.
        iconView?.setOnTouchListener { v, event ->
            handleClick(v, event, ad, iconClickListener)
            true
        }
    }

    private fun setHeadLine(ad: AdropNativeAd) {
        headlineView?.setOnTouchListener { v, event ->
            handleClick(v, event, ad, headlineClickListener)
            true
        }
    }

    /**
     * The host is itself a View here. It is first removed from any current parent, because Android
     * refuses to add a view that already has one, and then it becomes the only child of the media
     * view.
     */
    private fun setMedia(ad: AdropNativeAd) {
        if (ad.isDestroyed) {
            return
        }

        (ad.host.parent)?.let {
            // detach from current parent
            (it as ViewGroup).removeView(ad.host)
        }

        mediaView?.let {
            // addView
            it.removeAllViews()
            it.addView(ad.host)
        }
    }

    private fun setAdvertiser(ad: AdropNativeAd) {
        advertiserView?.setOnTouchListener { v, event ->
            handleClick(v, event, ad, advertiserClickListener)
            true
        }
    }

    private fun setCallToAction(ad: AdropNativeAd) {
        // A null listener means a tap always takes the default destination path. Returning false
        // for a Button lets the button's own touch handling run as well, while other TextViews
        // consume the event.
        callToActionView?.setOnTouchListener { v, event ->
            handleClick(v, event, ad, null)
            v !is Button
        }
    }

    /**
     * Uses the same tap logic as handleClick, but the default target is the profile link rather
     * than destinationURL.
     */
    private fun setProfileLogo(ad: AdropNativeAd) {
        profileLogoView?.let {
            if (it is ImageView) {
                ImageLoader.loadImage(it, ad.profile.displayLogo)
            }
        }

        profileLogoView?.setOnTouchListener { v, event ->
            val listener = profileLogoClickListener
            if (event.action == MotionEvent.ACTION_UP) {
                val rect = Rect(0, 0, v.right - v.left, v.bottom - v.top)
                if (rect.contains(event.x.toInt(), event.y.toInt())) {
                    if (listener == null) {
                        if (ad.host.shouldHandleClick) {
                            ad.host.onClick()

                            val url = ad.profile.link
                            if (!ad.useCustomClick) {
                                ad.host.openUrl(url)
                            }
                        }
                    } else {
                        if (ad.host.shouldHandleClick) {
                            ad.host.onClick()
                        }
                        listener.onClick(v)
                    }
                }
            }

            v !is Button
        }
    }

    private fun setProfileName(ad: AdropNativeAd) {
        // Mirrors setProfileLogo using profileNameClickListener; no image is loaded into the name
        // view.
        profileNameView?.setOnTouchListener { v, event ->
            val listener = profileNameClickListener
            if (event.action == MotionEvent.ACTION_UP) {
                val rect = Rect(0, 0, v.right - v.left, v.bottom - v.top)
                if (rect.contains(event.x.toInt(), event.y.toInt())) {
                    if (listener == null) {
                        if (ad.host.shouldHandleClick) {
                            ad.host.onClick()

                            val url = ad.profile.link
                            if (!ad.useCustomClick) {
                                ad.host.openUrl(url)
                            }
                        }
                    } else {
                        if (ad.host.shouldHandleClick) {
                            ad.host.onClick()
                        }
                        listener.onClick(v)
                    }
                }
            }

            v !is Button
        }
    }

    /**
     * Acts only on an up event inside the view's own bounds, in local coordinates. For a 200x80
     * view, up at (150,40) counts and up at (210,40) is ignored, so dragging off the view cancels
     * the tap. Without an app listener, the click is reported, and destinationURL is opened unless
     * useCustomClick is set, but only if the host handles clicks. With a listener, the listener
     * always runs, and the host is notified only if it handles clicks.
     */
    private fun handleClick(v: View, event: MotionEvent, ad: AdropNativeAd, listener: OnClickListener?) {
        if (event.action == MotionEvent.ACTION_UP) {
            val rect = Rect(0, 0, v.right - v.left, v.bottom - v.top)

            if (rect.contains(event.x.toInt(), event.y.toInt())) {
                if (listener == null) {
                    if (ad.host.shouldHandleClick) {
                        ad.host.onClick()

                        val url = ad.destinationURL
                        if (!ad.useCustomClick) {
                            ad.host.openUrl(url)
                        }
                    }
                } else {
                    if (ad.host.shouldHandleClick) {
                        ad.host.onClick()
                    }
                    listener.onClick(v)
                }
            }
        }
    }

    /**
     * Cancelling discards a task that has not run yet. Clearing the field lets the next visible
     * report start a fresh countdown.
     */
    private fun stopImpressionTimer() {
        impressionTimer?.let {
            it.cancel()
        }
        impressionTimer = null
    }

    private fun startImpressionTimer(ad: AdropNativeAd) {
        if (impressionTimer == null) {
            // visible 50% and start timer
            impressionTimer = Timer()
            impressionTimer?.let { timer ->
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        val host = ad.host
                        // Nothing is marked when the ad data or its id is null. Otherwise
                        // impressed is set before any work is done, so a later countdown skips
                        // this step. Backfilled ads only set the flag, with no record and no
                        // metric.
                        host.adData?.id?.let { id ->
                            if (!host.impressed) {
                                if (host.isBackfill) {
                                    host.impressed = true
                                } else {
                                    host.impressed = true

                                    val internal = AdropInternal.instance
                                    // The record call runs on the shared background executor,
                                    // while the AD_IMPR metric is dispatched right away on the
                                    // timer thread.
                                    internal.backgroundThreadExecutor.execute {
                                        host.recordImpression(internal, id)
                                    }

                                    host.dispatchMetric(AdropMetricCode.AD_IMPR, null)
                                }
                            }
                        }

                        // Ends the timer's thread; the task was scheduled only once, so this run
                        // is its last.
                        timer.cancel()

                        // View calls must run on the UI thread, so they are posted. The field is
                        // cleared there, and only if it still holds this timer, not a newer one.
                        this@AdropNativeAdView.post {
                            if (impressionTimer === timer) impressionTimer = null
                            this@AdropNativeAdView.invalidate()
                            this@AdropNativeAdView.requestLayout()
                        }
                    }
                }, 500L)
            }
        }
    }

    companion object {
        /**
         * Measures with EXACTLY specs equal to the current width and height, then lays out at the
         * same bounds. The size stays the same and only the children are placed again.
         */
        private fun measureAndLayout(view: AdropNativeAdView) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)

            view.measure(widthSpec, heightSpec)
            view.layout(view.left, view.top, view.right, view.bottom)
        }
    }
}
