/*
 * Shows a list of popup ad creatives from the launching intent as a horizontally paged,
 * auto-scrolling carousel, either as a bottom sheet or as a centered dialog over a dimmed window.
 * initialize() reads the result receiver, the creatives and the unit id from the intent. It then
 * sizes and animates the content, places the close, CTA and hide-for-today controls, and registers
 * this activity in ConcurrentRegistry under its unit id. The entered flag becomes true when the
 * entry animation ends, and until then dismiss() does nothing. Closing runs once: an exit
 * animation hands off to completeDismiss(), which reports the close, finishes and schedules
 * release of each creative's web view. Every event goes to the ResultReceiver with result code
 * 1004 and an action number in the bundle.
 */
package io.adrop.ads.popupAd

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import io.adrop.ads.R
import io.adrop.ads.AdropSdk
import io.adrop.ads.AutoScrollTask
import io.adrop.ads.ConcurrentRegistry
import io.adrop.ads.TopRoundedOutlineProvider
import io.adrop.ads.PopupAd
import io.adrop.ads.PopupAdAdapter
import io.adrop.ads.PopupCtaClickAction
import io.adrop.ads.PopupAdClickHandler
import io.adrop.ads.PopupImpressionTask
import io.adrop.ads.PopupAdScrollListener
import io.adrop.ads.PopupHideForTodayAction
import io.adrop.ads.PopupAdTouchListener
import io.adrop.ads.PopupAdView
import io.adrop.ads.PopupAnimationListener
import io.adrop.ads.PopupCloseAction
import io.adrop.ads.PopupVideoStartHandler
import io.adrop.ads.PopupDismissAction
import io.adrop.ads.PopupFinishAction
import io.adrop.ads.PopupVideoEndHandler
import io.adrop.ads.PopupOptions
import io.adrop.ads.PopupVideoPlayHandler
import io.adrop.ads.RoundedOutlineProvider
import io.adrop.ads.WebViewRegistry
import io.adrop.ads.model.AdUnitFormat

import java.lang.ref.WeakReference
import java.util.Timer

import kotlin.math.max
import kotlin.math.min

/**
 * Carousel positions are unbounded adapter positions, so every lookup into ads reduces them with
 * position % ads.size.
 */
class AdropPopupAdActivity : AppCompatActivity() {

    /**
     * Set in initialize(), and getFirstVisiblePosition() turns any failure to reach it into
     * NO_POSITION.
     */
    internal lateinit var recyclerView: RecyclerView
    @JvmField var creatives: ArrayList<PopupAd> = ArrayList()
    /**
     * Delegates to creatives, so assigning ads in initialize() also replaces the public creatives
     * list.
     */
    private var ads by this::creatives
    /**
     * Null when the intent carries no receiver, and then every send in this class does nothing.
     */
    @JvmField var resultReceiver: ResultReceiver? = null
    private var autoScrollTimer: Timer? = null
    /**
     * Holds the pending 500 ms impression task; scheduleVideoRestart() replaces it and onPause()
     * cancels it.
     */
    @JvmField var delayTimer: Timer? = null
    /**
     * Set to true at the end of the entry animation. Volatile makes the write visible to other
     * threads such as the timer threads.
     */
    @JvmField @Volatile var entered: Boolean = false
    /**
     * Latches on the first dismiss() that gets past its guard, so the exit animation and the
     * hand-off to completeDismiss() start only once.
     */
    private var isClosing: Boolean = false
    /**
     * Creative size in its own units, defaulting to 360 x 240 for a bottom sheet and 360 x 360 for
     * a dialog. Only the ratio height / width is used to size the carousel.
     */
    private var width: Double = 0.0
    private var height: Double = 0.0
    private lateinit var content: LinearLayout
    private var isBottomSheet: Boolean = true
    private lateinit var countView: ViewGroup
    private lateinit var closeButton: ImageView
    private lateinit var snooze: PopupAdView
    /**
     * Key for ConcurrentRegistry and part of the hide-for-today preference keys.
     */
    private var unitId: String? = null

    /**
     * Returns the adapter position, not the creative index, and -1 (NO_POSITION) if the recycler
     * is not yet set or its layout manager is not a LinearLayoutManager.
     */
    fun getFirstVisiblePosition(): Int = try {
            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        } catch (e: Exception) {
            RecyclerView.NO_POSITION
        }

    /**
     * The options of the first creative apply to the whole popup; with no creatives this is null.
     */
    private val popupOptions: PopupOptions?
        get() = ads.firstOrNull()?.options

    /**
     * Any exception during setup reports action 4004 and closes the activity instead of crashing
     * the host app.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            initialize()
        } catch (e: Exception) {
            sendAction(4004)
            finish()
        }
    }

    /**
     * Restarts the carousel after a pause. Video and impression are only resumed when a visible
     * position exists. Before entry, finishes onEnterFinished() does the same for index 0.
     */
    override fun onResume() {
        super.onResume()
        startAutoScroll()
        val position = getFirstVisiblePosition()
        if (position >= 0 && ads.isNotEmpty()) {
            scheduleVideoRestart(position % ads.size)
            updateCtaText(position % ads.size)
        }
    }

    /**
     * Cancels both timers before the pause so no scroll or impression task runs while the activity
     * is in the background.
     */
    override fun onPause() {
        stopAutoScroll()
        delayTimer?.cancel()
        delayTimer = null
        super.onPause()
    }

    /**
     * Finishes the activity and starts the dismiss animation.
     */
    override fun finish() {
        super.finish()
        dismiss()
    }

    /**
     * Finishes the activity that ConcurrentRegistry holds for this unit and clears it, only while
     * that is still this activity, so a newer popup of the same unit stays open.
     */
    override fun onDestroy() {
        super.onDestroy()
        unitId?.takeIf { ConcurrentRegistry.cache[it]?.get() === this }
                ?.let { ConcurrentRegistry.cache.remove(it)?.get() as? AdropPopupAdActivity }?.finish()
    }

    /**
     * Goes through dismiss() so that back plays the exit animation. It is ignored until entered is
     * true and after a close has already started.
     */
    override fun onBackPressed() {
        dismiss()
    }

    private fun initialize() {
        setContentView(R.layout.activity_adrop_popup_ad)

        // Locks the screen to portrait
        try {
            // Any exception from the orientation request is swallowed so the popup still opens.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        content = findViewById(R.id.adrop_popup_ad_content_wrapper)
        countView = findViewById(R.id.adrop_popup_ad_count)
        closeButton = findViewById(R.id.adrop_popup_ad_inner_close)
        snooze = PopupAdView(this, PopupCloseAction(this), PopupHideForTodayAction(this), PopupCtaClickAction(this))

        // The typed getParcelableExtra overload exists only from API 33; older versions use the
        // deprecated untyped call.
        resultReceiver =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                            "popup_ad_result_receiver",
                            ResultReceiver::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra("popup_ad_result_receiver")
                }

        // A missing extra yields an empty list, which the check below turns into action 4004 and a
        // finish.
        ads =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra<PopupAd>(
                            "popup_ad_creatives",
                            PopupAd::class.java
                    )
                            ?: ArrayList()
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra("popup_ad_creatives")
                            ?: ArrayList()
                }

        // May be null. Then no registry entry is made, and no per-unit hide-for-today timestamp is
        // written.
        unitId = intent.getStringExtra("popup_ad_unit_id")

        // Without creatives nothing can be shown. 4004 is reported, and finish() only closes
        // because entered is still false.
        if (ads.isEmpty()) {
            sendAction(4004)
            finish()
            return
        }

        val first = ads.first()

        val popupOptions = this.popupOptions
        // An explicit options type wins over the creative's own format when choosing between
        // bottom sheet and dialog.
        @Suppress("DEPRECATION")
        isBottomSheet =
                if (popupOptions != null && popupOptions.type != null) {
                    popupOptions.type == PopupType.POPUP_BOTTOM
                } else {
                    first.format == AdUnitFormat.POPUP_BOTTOM
                }
        width = if (first.width > 0) first.width else 360.0
        height =
                if (first.height > 0) first.height else (if (isBottomSheet) 240.0 else 360.0)

        // The four handlers receive this activity so that clicks and video events from items can
        // call back into it.
        val adapter = PopupAdAdapter(ads, PopupAdClickHandler(this), PopupVideoPlayHandler(this),
                PopupVideoStartHandler(this), PopupVideoEndHandler(this))

        recyclerView = findViewById(R.id.adrop_popup_ads)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // Starts in the middle of the position range at a multiple of ads.size, so the first item
        // shown is creative 0 and the user can swipe far both ways. Example: Int.MAX_VALUE / 2 is
        // 1073741823; with 2 ads the start is 1073741822, and with 3 ads it stays 1073741823.
        val startPosition = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % ads.size
        recyclerView.scrollToPosition(startPosition)
        recyclerView.addOnScrollListener(PopupAdScrollListener(this, ads))
        recyclerView.addOnItemTouchListener(PopupAdTouchListener(this, ads))
        // The snap helper makes each swipe settle on exactly one creative, which the scroll
        // listener and the position % ads.size lookups rely on.
        PagerSnapHelper().attachToRecyclerView(recyclerView)

        if (isBottomSheet) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.adrop_popup_ad_slide_up)
            anim.interpolator = PathInterpolator(0.6f, 0.0f, 0.35f, 1.0f)
            anim.setAnimationListener(PopupAnimationListener(this))
            val screenW = resources.displayMetrics.widthPixels
            // A bottom sheet is 420 dp wide but never wider than the screen. Example: density 2 on
            // a 720 px screen gives min(840, 720) = 720 px.
            val targetW = min((420 * resources.displayMetrics.density).toInt(), screenW)
            run {
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
                lp.width = targetW
                content.layoutParams = lp
            }

            // This slide-up animation reports to PopupAnimationListener. The dialog branch instead
            // sets entered through onEnterFinished().
            content.startAnimation(anim)

            val contentLayout = findViewById<LinearLayout>(R.id.adrop_popup_ad_content)
            contentLayout.background = ContextCompat.getDrawable(this, R.drawable.adrop_popup_ad_top_radius)

            val radius = 16 * resources.displayMetrics.density
            contentLayout.outlineProvider = TopRoundedOutlineProvider(radius)
            contentLayout.clipToOutline = true

            val parent = recyclerView.parent as View
            // The carousel keeps the creative's aspect ratio at the chosen width. Example: targetW
            // 720 px with the default 360 x 240 gives a height of 480 px.
            parent.layoutParams.height = ((targetW * height) / width).toInt()
        } else {
            run {
                val sidePad = (16 * resources.displayMetrics.density).toInt()
                // The 16 dp side padding on the container keeps the dialog off the screen edges
                // and is also subtracted from maxW below.
                findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setPadding(sidePad, 0, sidePad, 0)

                val screenW = resources.displayMetrics.widthPixels
                val maxW = screenW - sidePad * 2
                val baseW = (width.toFloat() * resources.displayMetrics.density)
                val desired = max(baseW, 240 * resources.displayMetrics.density)
                // The width is 420 dp, or max(creative width in dp, 240 dp) where that is wider,
                // capped by the padded screen width.
                // Example: density 2, screen 720 px and width 300 gives maxW 656, desired 600,
                // targetW 656.
                val targetW = min(max((420 * resources.displayMetrics.density).toInt(), desired.toInt()), maxW)
                // The dialog starts 40 dp lower and transparent. It then moves up by the same
                // amount while fading in over 300 ms, and onEnterFinished() runs at the end.
                val startOffset = 40 * resources.displayMetrics.density
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                lp.width = targetW
                content.layoutParams = lp
                content.alpha = 0f
                content.translationY = startOffset
                content
                        .animate()
                        .translationYBy(-startOffset)
                        .alpha(1f)
                        .setDuration(300)
                        .setInterpolator(PathInterpolator(0.76f, 0.0f, 0.24f, 1.0f))
                        .withEndAction { onEnterFinished(this) }
                        .start()

                val contentLayout = findViewById<LinearLayout>(R.id.adrop_popup_ad_content)
                contentLayout.background = ContextCompat.getDrawable(this, R.drawable.adrop_popup_ad_radius)

                val radius = 16 * resources.displayMetrics.density
                contentLayout.outlineProvider = RoundedOutlineProvider(radius)
                contentLayout.clipToOutline = true

                val parent = recyclerView.parent as View
                // Same aspect-ratio rule as the bottom sheet, for example 656 px wide at 360 x 360
                // gives 656 px high.
                parent.layoutParams.height = ((targetW * height) / width).toInt()
            }
        }

        setupCloseButton()
        setupContainerClick()

        // Dims the window background by the configured percentage
        if (popupOptions != null) {
            // Opacity is a percentage mapped to alpha and clamped to 0..255. The default 80 gives
            // 80 * 255 / 100 = 204. Without options the window background is left as the layout
            // defines it.
            val color =
                    Color.argb(
                            ((popupOptions.backgroundDimOpacity ?: 80) * 255 / 100).coerceIn(
                                    0,
                                    255
                            ),
                            0,
                            0,
                            0
                    )
            window.setBackgroundDrawable(ColorDrawable(color))
        }

        // In the HIDE_FOR_TODAY template the CTA is hidden and the hide-for-today row is shown. In
        // every other template the CTA is shown and the close control sits at the start.
        val isNoCtaTemplate = popupOptions?.template == PopupTemplate.HIDE_FOR_TODAY
        if (!isNoCtaTemplate) {
            snooze.notAgainTodayContainer.visibility = View.GONE
            snooze.closeContainer.visibility = View.VISIBLE
            snooze.ctaContainer.visibility = View.VISIBLE
            snooze.spacer.visibility = View.GONE
            val params = snooze.closeButton.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            snooze.closeButton.layoutParams = params
        } else {
            snooze.notAgainTodayContainer.visibility = View.VISIBLE
            snooze.closeContainer.visibility = View.VISIBLE
            snooze.ctaContainer.visibility = View.GONE
            snooze.spacer.visibility = View.GONE
            val params = snooze.closeButton.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            snooze.closeButton.layoutParams = params
            snooze.setHideForTodayVisibility(
                    if (popupOptions?.useHideForToday == true) View.VISIBLE else View.GONE
            )
        }

        // -1 stands for missing options or a missing position and falls back to the inner bottom
        // slot. Matching on ordinal lets that fallback share a branch with INSIDE_BOTTOM.
        when (popupOptions?.closeButtonPosition?.ordinal ?: -1) {
            PopupCloseButtonPosition.INSIDE_BOTTOM.ordinal,
            -1 -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze)
                        .addView(snooze)
            }
            PopupCloseButtonPosition.INSIDE_TOP_RIGHT.ordinal -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze)
                        .addView(snooze)
                // With the HIDE_FOR_TODAY template the close text is hidden here because
                // setupCloseButton() shows the separate inner close icon for this position.
                snooze.setCloseVisibility(if (isNoCtaTemplate) View.GONE else View.VISIBLE)
                snooze.applyDefaultStyle()
            }
            PopupCloseButtonPosition.OUTSIDE_TOP_RIGHT.ordinal -> {
                findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze)
                        .addView(snooze)
                snooze.applyDefaultStyle()
            }
            PopupCloseButtonPosition.OUTSIDE_BOTTOM_RIGHT.ordinal -> {
                // A bottom sheet puts this control in the top slot instead of the bottom one.
                if (isBottomSheet) {
                    findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_top_snooze)
                            .addView(snooze)
                } else {
                    findViewById<FrameLayout>(R.id.adrop_popup_ad_outer_bottom_snooze)
                            .addView(snooze)
                }
                snooze.applyDefaultStyle()
            }
        }

        // Each color extra defaults to 0 when the launcher did not set it, and is passed on
        // unchanged.
        val closeColor = intent.getIntExtra("popup_ad_close_color", 0)
        snooze.setCloseTextColor(closeColor)
        val hideForTodayColor =
                intent.getIntExtra("popup_ad_hide_for_today_color", 0)
        snooze.setHideForTodayTextColor(hideForTodayColor)
        val ctaColor = intent.getIntExtra("popup_ad_cta_color", 0)
        snooze.setCTATextColor(ctaColor)

        // The snooze background color is applied only for the two positions inside the content.
        if (popupOptions?.closeButtonPosition == PopupCloseButtonPosition.INSIDE_BOTTOM ||
                        popupOptions?.closeButtonPosition == PopupCloseButtonPosition.INSIDE_TOP_RIGHT
        ) {
            val bgColor = intent.getIntExtra("popup_ad_bg_color", 0)
            snooze.setSnoozeBg(bgColor)
        }

        // The page counter is shown only when there is more than one creative to page through.
        if (ads.size > 1) {
            countView.visibility = View.VISIBLE
        } else {
            countView.visibility = View.GONE
        }

        findViewById<TextView>(R.id.adrop_popup_ad_size).text = ads.size.toString()
        findViewById<TextView>(R.id.adrop_popup_ad_current).text = "1"

        // Action 4003 is sent only after all setup steps above have succeeded; an exception before
        // it leads to 4004 instead.
        sendAction(4003)

        // Consumes clicks on the content so they don't reach the dimmed container
        content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            }
        })

        // A weak reference, so the registry does not keep a finished activity alive; onDestroy()
        // clears the entry only while it still points here.
        unitId?.let { ConcurrentRegistry.cache[it] = WeakReference(this) }
        setupWindowInsets()
    }

    /**
     * Moves the content down by its own height over 650 ms, so a bottom sheet leaves the screen,
     * then runs onEnd.
     */
    private fun slideOutThen(onEnd: () -> Unit) {
        content
                .animate()
                .translationYBy(content.height.toFloat())
                .setDuration(650)
                .withEndAction { onEnd() }
                .setInterpolator(PathInterpolator(0.76f, 0.0f, 0.24f, 1.0f))
                .start()
    }

    /**
     * Fades the dialog to transparent over 300 ms, then runs onEnd.
     */
    private fun fadeOutThen(onEnd: () -> Unit) {
        content.animate()
                .setDuration(300)
                .alpha(0f)
                .withEndAction { onEnd() }
                .setInterpolator(PathInterpolator(0.76f, 0.0f, 0.24f, 1.0f))
                .start()
    }

    /** Draws edge to edge and pads the container by the bottom system bar inset. */
    private fun setupWindowInsets() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<RelativeLayout>(R.id.adrop_popup_ad_container)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, 0, 0, systemBars.bottom)

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
    }

    /**
     * Only the HIDE_FOR_TODAY template with INSIDE_TOP_RIGHT shows the inner close icon. That
     * branch also moves the page counter 8 dp from the top and end edges and wires the icon to
     * dismiss().
     */
    private fun setupCloseButton() {
        if (popupOptions == null) return
        if (popupOptions?.template == PopupTemplate.HIDE_FOR_TODAY) {
            when (popupOptions?.closeButtonPosition) {
                PopupCloseButtonPosition.INSIDE_TOP_RIGHT -> {
                    closeButton.visibility = View.VISIBLE

                    val countWrapper = findViewById<LinearLayout>(R.id.adrop_popup_ad_count_wrapper)
                    val params = countWrapper.layoutParams as ViewGroup.MarginLayoutParams
                    val margin = (8 * resources.displayMetrics.density).toInt()
                    params.topMargin = margin
                    params.marginEnd = margin
                    countWrapper.layoutParams = params

                    closeButton.setOnClickListener {
                        dismiss()
                    }

                    return
                }
                else -> {}
            }
        }
    }

    /**
     * Taps on the dimmed area close the popup only when useDimTapToClose is set. Action 4007 is
     * sent even if dismiss() returned early because entry had not finished.
     */
    private fun setupContainerClick() {
        if (popupOptions == null) return
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setOnClickListener {
            if (popupOptions?.useDimTapToClose == true) {
                dismiss()
                sendAction(4007)
            }
        }
    }

    /**
     * Accepts either a creative index or an adapter position, since it reduces by ads.size. The
     * CTA key is looked up as a string resource named adrop_cta_ plus the key, and the raw value
     * is used when no such resource exists. Example: "install" looks up adrop_cta_install.
     */
    fun updateCtaText(position: Int) {
        if (position < 0) return
        if (popupOptions?.template == PopupTemplate.HIDE_FOR_TODAY) return
        val cta = ads[position % ads.size].callToAction
        val resId = resources.getIdentifier("adrop_cta_" + cta, "string", packageName)
        val text = if (resId != 0) getString(resId) else cta
        snooze.setCTAText(text)
    }

    /**
     * Does nothing for zero or one creative. Otherwise it replaces any running timer, so at most
     * one AutoScrollTask is scheduled at a time.
     */
    internal fun startAutoScroll() {
        if (ads.size <= 1) return
        stopAutoScroll()
        autoScrollTimer = Timer()
        // Scrolling starts 3 s after scheduling and repeats every 3 s.
        autoScrollTimer?.schedule(AutoScrollTask(this), 3_000, 3_000)
    }

    internal fun stopAutoScroll() {
        autoScrollTimer?.cancel()
        autoScrollTimer = null
    }

    /**
     * The impression task gets the creative index passed in. The video restart uses the actual
     * first visible adapter position, because view holders are found by adapter position.
     */
    fun scheduleVideoRestart(position: Int) {
        if (position < 0) return
        delayTimer?.cancel()
        delayTimer = null
        delayTimer = Timer()
        // A new swipe within 500 ms cancels this task, so only a creative that stays visible for
        // 500 ms reaches PopupImpressionTask.
        delayTimer?.schedule(PopupImpressionTask(this, position), 500)
        restartVideo(getFirstVisiblePosition())
    }

    /**
     * Finds the first web view in the visible item and, on the view's thread, asks its page to
     * resume. If the visibility callback is not yet defined it tries once more after 500 ms. Ended
     * videos rewind to 0 and every video gets play(). A missing holder, container or web view
     * simply returns.
     */
    private fun restartVideo(index: Int) {
        if (index == RecyclerView.NO_POSITION) return
        try {
            val holder = recyclerView.findViewHolderForAdapterPosition(index) ?: return
            val container =
                    holder.itemView.findViewById<ViewGroup>(R.id.adrop_popup_ad_item_container)
                            ?: return
            val webView = findWebView(container) ?: return
            webView.post {
                val script =
                        "javascript:(function() {\n" +
                                "    if (typeof window.adPlayerVisibilityCallback === 'function') {\n" +
                                "        window.adPlayerVisibilityCallback(true);\n" +
                                "    } else {\n" +
                                "        setTimeout(function() {\n" +
                                "            if (typeof window.adPlayerVisibilityCallback === 'function') {\n" +
                                "                window.adPlayerVisibilityCallback(true);\n" +
                                "            }\n" +
                                "        }, 500);\n" +
                                "    }\n" +
                                "    \n" +
                                "    var videos = document.querySelectorAll('video');\n" +
                                "    videos.forEach(function(video) {\n" +
                                "        if (video.ended) {\n" +
                                "            video.currentTime = 0\n" +
                                "        }\n" +
                                "        \n" +
                                "        video.play().catch()\n" +
                                "    });\n" +
                                "})()"
                evaluateScript(webView, script)
            }
        } catch (e: Exception) {
            Log.e("AdropPopupAdActivity", "Error restarting video", e)
        }
    }

    private fun evaluateScript(webView: WebView, script: String) {
        webView.evaluateJavascript(script, null)
    }

    /**
     * Depth-first search in child order that returns the first WebView at or below root, or null.
     */
    private fun findWebView(root: View): WebView? {
        if (root is WebView) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val found = findWebView(root.getChildAt(i))
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * With both hide-for-today flags set, it stores the time under a key made of the unit id and
     * the visible creative's campaign id and reports 4006. Otherwise it stores the time under the
     * unit id alone and reports 4005. The popup is dismissed in every case.
     */
    private fun recordDismissal() {
        val po = popupOptions
        if (po != null && po.useHideForToday && po.useHideThisAdForToday) {
            val pos = getFirstVisiblePosition()
            // In the campaign branch nothing is stored or reported when no position is visible,
            // because the campaign id comes from the visible creative.
            if (pos >= 0) {
                val campaignId = ads[pos % ads.size].cpId
                val key = "${unitId}_$campaignId"
                val prefs = AdropSdk.getInstance().inventory.prefs
                prefs.putLong(
                        "adrop_popup_ad_never_show_campaign_again_today" + key,
                        System.currentTimeMillis()
                )

                val bundle = Bundle()
                bundle.putInt(
                        "Adrop_popup_Ad_Action",
                        4006
                )
                bundle.putString("popup_ad_campaign_id", campaignId)
                bundle.putString(
                        "popup_ad_tx_id",
                        ads[pos % ads.size].id
                )

                resultReceiver?.send(1004, bundle)
            }
        } else if (unitId != null) {
            AdropSdk.getInstance().inventory.prefs
                    .putLong(
                            "adrop_popup_ad_never_show_again_today" + unitId,
                            System.currentTimeMillis()
                    )

            val pos = getFirstVisiblePosition()
            if (pos >= 0) {
                val bundle = Bundle()
                bundle.putInt(
                        "Adrop_popup_Ad_Action",
                        4005
                )
                bundle.putString(
                        "popup_ad_tx_id",
                        ads[pos % ads.size].id
                )

                resultReceiver?.send(1004, bundle)
            }
        }
        // Runs after both branches, and also when neither branch applies because unitId is null.
        dismiss()
    }

    /**
     * Returns while the entry animation is still running or a close has already begun. Otherwise
     * it stops auto-scroll and starts the exit animation for the current layout.
     */
    internal fun dismiss() {
        if (isClosing || !entered) return
        isClosing = true
        stopAutoScroll()

        if (isBottomSheet) {
            slideOutThen(PopupDismissAction(this))
        } else {
            fadeOutThen(PopupFinishAction(this))
        }
    }

    /**
     * Calls super.finish() to bypass the overridden finish(). The dismiss() call that follows
     * returns at once when a close is already under way.
     */
    private fun finishAndReleaseAds() {
        sendAction(4002)

        super.finish()
        dismiss()
        // Schedules release of the registered web view for each creative's id.
        ads.forEach { WebViewRegistry.scheduleRelease(it.id) }
        overridePendingTransition(R.anim.adrop_popup_ad_fade_out, R.anim.adrop_popup_ad_fade_out)
    }

    /**
     * Runs when the dialog's entry animation ends. Marking it entered allows dismiss(), and the
     * first creative's impression timer, video and CTA text then start.
     */
    private fun onEnterFinished(activity: AdropPopupAdActivity) {
        activity.entered = true
        activity.scheduleVideoRestart(0)
        activity.updateCtaText(0)
    }

    /**
     * Sends the action number under "Adrop_popup_Ad_Action" with result code 1004; without a
     * receiver nothing is sent.
     */
    internal fun sendAction(action: Int) {
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", action)
        resultReceiver?.send(1004, bundle)
    }

    /**
     * Same as sendAction() with action 4001, plus the transaction id of the clicked creative.
     */
    internal fun sendClickEvent(txId: String) {
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4001)
        bundle.putString("popup_ad_tx_id", txId)
        resultReceiver?.send(1004, bundle)
    }

    companion object {
        @JvmField var counter: Int = 0

        /** "Don't show again today": records it, reports it and closes. */
        fun handleHideForToday(activity: AdropPopupAdActivity) = activity.recordDismissal()

        /** Ends the exit animation: reports the close, finishes and releases the web views. */
        fun completeDismiss(activity: AdropPopupAdActivity) = activity.finishAndReleaseAds()
    }
}
