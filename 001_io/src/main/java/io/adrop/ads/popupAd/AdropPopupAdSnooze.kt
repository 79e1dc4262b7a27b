/*
 * Builds the bar shown with a popup ad, holding close, hide-for-today and call-to-action buttons,
 * each wired to its constructor handler. The first init block inflates the layout before the
 * properties below look up children by id, because Kotlin runs initializers and init blocks in
 * declaration order. Colour setters ignore 0. The two visibility setters keep a spacer in step
 * with which buttons show. applyDefaults gives a transparent bar with partly transparent white
 * text and equal side padding.
 */
package io.adrop.ads.popupAd

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.R

internal class AdropPopupAdSnooze(context: Context,
                                  closeHandler: () -> Unit,
                                  neverShowAgainTodayHandler: () -> Unit,
                                  ctaHandler: () -> Unit
) : LinearLayout(context) {
    init {
        // The layout is inflated with attachToRoot false and then added, so its root becomes this
        // view's only child.
        this.addView(
            LayoutInflater
                .from(context)
                .inflate(
                    R.layout.layout_adrop_popup_ad_snooze,
                    this,
                    false
                )
        )
    }

    private val closeText: TextView = this.findViewById(
        R.id.adrop_popup_ad_close
    )

    private val hideForTodayText: TextView = this.findViewById(
        R.id.adrop_popup_ad_not_again_today
    )

    private val ctaText: TextView = this.findViewById(
        R.id.adrop_popup_ad_cta
    )

    private val closeContainer: FrameLayout = this.findViewById(
        R.id.adrop_popup_ad_close_container
    )

    private val hideForTodayContainer: FrameLayout = this.findViewById(
        R.id.adrop_popup_ad_not_again_today_container
    )

    private val ctaContainer: FrameLayout = this.findViewById(
        R.id.adrop_popup_ad_cta_container
    )

    private val spacer: View = this.findViewById(
        R.id.adrop_popup_ad_spacer
    )

    companion object {
        private fun onCloseClick(closeHandler: () -> Unit, view: View) {
            closeHandler()
        }

        private fun onHideForTodayClick(neverShowAgainTodayHandler: () -> Unit, view: View) {
            neverShowAgainTodayHandler()
        }

        private fun onCtaClick(ctaHandler: () -> Unit, view: View) {
            ctaHandler()
        }
    }


    init {
        this.closeContainer.setOnClickListener { onCloseClick(closeHandler, it) }
        this.hideForTodayContainer.setOnClickListener { onHideForTodayClick(neverShowAgainTodayHandler, it) }
        this.ctaContainer.setOnClickListener { onCtaClick(ctaHandler, it) }
    }

    fun setCloseTextColor(color: Int) {
        // 0 is Color.TRANSPARENT, so a zero colour leaves the current colour in place; every
        // colour setter here follows the same rule.
        if (color == 0) {
            return
        }

        this.closeText.setTextColor(color)
    }

    fun setHideForTodayTextColor(color: Int) {
        if (color == 0) {
            return
        }

        this.hideForTodayText.setTextColor(color)
    }

    fun setSnoozeBg(color: Int) {
        if (color == 0) {
            return
        }

        this.findViewById<ViewGroup>(R.id.adrop_popup_ad_snooze).setBackgroundColor(color)
    }

    fun setCloseVisibility(visibility: Int) {
        this.closeContainer.visibility = visibility

        // The spacer shows only when hide-for-today is the sole visible button. A close button set
        // to INVISIBLE is not GONE, so it still keeps the spacer hidden.
        val onlyHideForToday = this.hideForTodayContainer.visibility == View.VISIBLE &&
                this.closeContainer.visibility == View.GONE &&
                this.ctaContainer.visibility == View.GONE

        this.spacer.visibility = if (onlyHideForToday) View.VISIBLE else View.GONE
    }

    fun setHideForTodayVisibility(visibility: Int) {
        this.hideForTodayContainer.visibility = visibility

        // Same rule as in setCloseVisibility, since a change to either button can leave
        // hide-for-today as the only visible one.
        val onlyHideForToday = this.hideForTodayContainer.visibility == View.VISIBLE &&
                this.closeContainer.visibility == View.GONE &&
                this.ctaContainer.visibility == View.GONE

        this.spacer.visibility = if (onlyHideForToday) View.VISIBLE else View.GONE
    }

    fun setCTAText(text: String) {
        this.ctaText.text = text
    }

    fun setCTATextColor(color: Int) {
        if (color == 0) {
            return
        }

        this.ctaText.setTextColor(color)
    }

    fun applyDefaults() {
        val resources = this.context.resources
        val dpi = resources.displayMetrics.density
        // 16 dp in pixels. At density 2.0 this gives 32 px, and at 3.5 it gives 56 px.
        val paddingPx = (16 * dpi).toInt()

        // Returns white with an alpha of opacity times 255, clamped to 0..255: 0.9 gives 229 and
        // 0.7 gives 178.
        fun withAlpha(opacity: Float, color: Int): Int {
            val alphaInt = ((255f * opacity).toInt()).coerceIn(0, 255)
            return Color.argb(alphaInt, 255, 255, 255)
        }

        // Set directly rather than through setSnoozeBg, which would skip Color.TRANSPARENT because
        // it equals 0.
        this.findViewById<LinearLayout>(R.id.adrop_popup_ad_snooze).setBackgroundColor(Color.TRANSPARENT)

        this.setCloseTextColor(withAlpha(0.9f, Color.WHITE))
        this.closeText.setPadding(paddingPx, 0, paddingPx, 0)

        this.setHideForTodayTextColor(withAlpha(0.7f, Color.WHITE))
        this.hideForTodayText.setPadding(paddingPx, 0, paddingPx, 0)

        this.setCTATextColor(withAlpha(0.7f, Color.WHITE))
        this.ctaText.setPadding(paddingPx, 0, paddingPx, 0)
    }
}
