/*
 * Builds a popup ad's control row from an inflated layout and wires its close, hide-for-today and
 * call-to-action areas to the given handlers. Callers style it with the color setters, where 0
 * means keep the current color. Callers show or hide areas through the visibility setters, which
 * also recompute the spacer. The first init block must run before the view fields, since
 * findViewById needs the inflated child, and the click init block comes last because it uses those
 * fields.
 */
package io.adrop.ads

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdView constructor(activity: AdropPopupAdActivity, closeHandler: () -> Unit, neverShowAgainTodayHandler: () -> Unit, ctaHandler: () -> Unit) : LinearLayout(activity) {

    init {
        // The layout is inflated with attachToRoot false and then added by hand, so it becomes the
        // single child of this LinearLayout.
        addView(LayoutInflater.from(activity).inflate(R.layout.layout_adrop_popup_ad_snooze, this, false))
    }

    val closeButton = findViewById<TextView>(R.id.adrop_popup_ad_close_button)

    val notAgainTodayButton = findViewById<TextView>(R.id.adrop_popup_ad_not_again_today)

    val ctaButton = findViewById<TextView>(R.id.adrop_popup_ad_cta)

    val closeContainer = findViewById<FrameLayout>(R.id.adrop_popup_ad_close_container)

    val notAgainTodayContainer = findViewById<FrameLayout>(R.id.adrop_popup_ad_not_again_today_container)

    val ctaContainer = findViewById<FrameLayout>(R.id.adrop_popup_ad_cta_container)

    val spacer = findViewById<android.view.View>(R.id.adrop_popup_ad_spacer)

    fun setCloseTextColor(color: Int) {
        // A color of 0 is skipped, so fully transparent black cannot be set through these setters.
        if (color == 0) return
        closeButton.setTextColor(color)
    }

    fun setHideForTodayTextColor(color: Int) {
        if (color == 0) return
        notAgainTodayButton.setTextColor(color)
    }

    fun setSnoozeBg(color: Int) {
        if (color == 0) return
        val snoozeContainer = findViewById<ViewGroup>(R.id.adrop_popup_ad_snooze)
        snoozeContainer.setBackgroundColor(color)
    }

    fun setCloseVisibility(visibility: Int) {
        closeContainer.visibility = visibility
        // The spacer shows only when hide-for-today is the sole visible item, for example close
        // GONE, CTA GONE and hide VISIBLE; an INVISIBLE close or CTA container also keeps the
        // spacer hidden.
        val show = notAgainTodayContainer.visibility == View.VISIBLE &&
                closeContainer.visibility == View.GONE &&
                ctaContainer.visibility == View.GONE
        spacer.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setHideForTodayVisibility(visibility: Int) {
        notAgainTodayContainer.visibility = visibility
        val show = notAgainTodayContainer.visibility == View.VISIBLE &&
                closeContainer.visibility == View.GONE &&
                ctaContainer.visibility == View.GONE
        spacer.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setCTAText(text: String) {
        ctaButton.text = text
    }

    fun setCTATextColor(color: Int) {
        if (color == 0) return
        ctaButton.setTextColor(color)
    }

    fun applyDefaultStyle() {
        // Sixteen dp of horizontal padding is converted to pixels, for example 32 at density 2.0.
        val density = context.resources.displayMetrics.density
        val paddingPx = (16f * density).toInt()

        val snoozeContainer = findViewById<LinearLayout>(R.id.adrop_popup_ad_snooze)
        snoozeContainer.setBackgroundColor(Color.TRANSPARENT)

        // Alpha is 90% of 255, truncated to 229; the other two white texts use 70%, which is 178.
        setCloseTextColor(Color.argb((255 * 0.9f).toInt().coerceIn(0, 255), 255, 255, 255))
        closeButton.setPadding(paddingPx, 0, paddingPx, 0)

        setHideForTodayTextColor(Color.argb((255 * 0.7f).toInt().coerceIn(0, 255), 255, 255, 255))
        notAgainTodayButton.setPadding(paddingPx, 0, paddingPx, 0)

        setCTATextColor(Color.argb((255 * 0.7f).toInt().coerceIn(0, 255), 255, 255, 255))
        ctaButton.setPadding(paddingPx, 0, paddingPx, 0)
    }

    companion object {
        /**
         * Each click entry point ignores the view and just runs the given handler.
         */
        @JvmStatic
        fun onCloseClick(handler: () -> Unit, v: View) { handler.invoke() }

        @JvmStatic
        fun onNeverShowAgainClick(handler: () -> Unit, v: View) { handler.invoke() }

        @JvmStatic
        fun onCtaClick(handler: () -> Unit, v: View) { handler.invoke() }
    }

    init {
        closeContainer.setOnClickListener { onCloseClick(closeHandler, it) }
        notAgainTodayContainer.setOnClickListener { onNeverShowAgainClick(neverShowAgainTodayHandler, it) }
        ctaContainer.setOnClickListener { onCtaClick(ctaHandler, it) }
    }
}
