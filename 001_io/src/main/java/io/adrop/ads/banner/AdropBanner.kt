/*
 * A FrameLayout banner that places an AdropBannerHost child inside itself and hands ad requests,
 * metadata getters, clicks and teardown to that host. initialize builds the host and registers it
 * with the shared visibility tracker. Visibility callbacks start a half-second impression
 * countdown while the view is more than half visible, and cancel it otherwise. Public methods
 * reach the host through getHost, which yields null when setup failed, so the getters fall back to
 * empty strings, zero size or false. destroy stops the tracker observing the host before removing
 * it.
 */
package io.adrop.ads.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.helper.ViewUtils
import io.adrop.ads.helper.VisibilityListener
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.CreativeSize
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

open class AdropBanner : FrameLayout {
  /** Listener for events. */
  var listener: AdropBannerListener? = null

  @Deprecated(message = "unused value")
  var refreshWhenClicked: Boolean = true

  var shouldAdjustHtmlStyle: Boolean = false

  @Deprecated(message = "unused value", replaceWith = ReplaceWith("useCustomClick"))
  var handleAdClickCustom: Boolean = false

  var useCustomClick: Boolean = false

  var adSize: CreativeSize? = null

  var unitId: String
    get() = adUnit.id
    set(value) {
      // Every assignment replaces the whole AdUnit, always with BANNER format; initialize assigns
      // it first, so the lateinit adUnit is set before load reads it.
      adUnit = AdUnit(value, AdUnitFormat.BANNER)
    }

  private lateinit var adUnit: AdUnit
  var contextId: String = ""
    private set

  private var host: AdropBannerHost? = null
  private var impressionTimer: Timer? = null

  constructor(context: Context, unitId: String, contextId: String? = null) : super(context) {
    initialize(context, unitId, contextId ?: "", null)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    val typedArray =
      context.theme.obtainStyledAttributes(attrs, io.adrop.ads.R.styleable.adrop_banner, 0, 0)
    // A missing attribute becomes an empty id, which load later rejects with
    // ERROR_CODE_INVALID_UNIT.
    val unitId = typedArray.getString(io.adrop.ads.R.styleable.adrop_banner_adrop_unit_id) ?: ""
    val contextId =
      typedArray.getString(io.adrop.ads.R.styleable.adrop_banner_adrop_context_id) ?: ""
    // The styled attributes must be recycled once both strings are read.
    typedArray.recycle()

    initialize(context, unitId, contextId, attrs)
  }

  private fun initialize(context: Context, unitId: String, contextId: String, attrs: AttributeSet?) {
    this.unitId = unitId
    this.contextId = contextId

    try {
      host = AdropBannerHost(context, attrs, WeakReference(this))
      AdropInternal.api.getVisibilityTracker().observe(requireHost(), object : VisibilityListener {
        override fun onVisible() {
          val percentage = ViewUtils.getVisiblePercent(requireHost())

          // Only strictly more than half visible starts the countdown; exactly 50 percent cancels
          // any running one.
          if (percentage > 50) {
            startImpressionTimer()
          } else {
            stopImpressionTimer()
          }

          // Reload creatives that carry video markup once the banner is at least partly visible.
          val host = getHost()
          val creativeData = host?.adData
          val creative = creativeData?.creative

          // Any visible fraction above zero is enough here, unlike the 50 percent impression
          // threshold above.
          if (percentage > 0 && host != null && creativeData != null && creative != null) {
            if (AdPlayerScriptManager.hasVideoMarkup(creative)) {
              host.loadCreative(creative)
            }
          }
        }

        override fun onHidden() {
          stopImpressionTimer()
          val host = getHost()
          host?.hideAdPlayer()
          host?.pauseAutoplay()
        }
      })

      addView(requireHost(), FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      ))
    } catch (e: Exception) {
        // Setup failures leave the banner without a host; load() then reports an internal error.
    }
  }

  fun getCreativeId(): String {
      return getHost()?.getCreativeId() ?: ""
  }

  fun getTxId(): String {
      return getHost()?.getTxId() ?: ""
  }

  fun getCampaignId(): String {
      return getHost()?.getCampaignId() ?: ""
  }

  fun getDestinationURL(): String {
      return getHost()?.getDestinationURL() ?: ""
  }

  fun getCreativeSize(): CreativeSize {
      return getHost()?.getCreativeSize() ?: CreativeSize(0.0, 0.0)
  }

  fun isBackfilled(): Boolean {
      // Only an ad id with the "backfill_" prefix counts; no host or no ad data gives false.
      return getHost()?.adData?.id?.startsWith("backfill_") ?: false
  }

  open fun load() {
      if (adUnit.id.isEmpty()) {
          listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
          return
      }
      if (getHost() == null) {
          listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
          return
      }
      getHost()?.requestAd()
  }

  fun open(url: String? = null) {
      getHost()?.let { host ->
          val shouldOpenBrowser = (host.adData?.browserTarget ?: 0) == 0
          val context = host.getContext()
          val link = url ?: host.getDestinationURL()

          if (shouldOpenBrowser) {
              try {
                  val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                  // Without NEW_TASK, startActivity fails when the host's context is not an
                  // Activity.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                  context.startActivity(intent)
              } catch (e: Exception) {
                  UrlUtils.openUrl(context, link)
              }
          } else {
              UrlUtils.openUrl(context, link)
          }
      }
  }

  open fun destroy() {
      getHost()?.let {
          AdropInternal.api.getVisibilityTracker().stopObserving(it)
          it.destroy()
      }
      removeAllViews()
  }

  public final override fun onDetachedFromWindow() {
      // The host caches its ad only when the owning Activity is being recreated for a
      // configuration change, not on a plain detach.
      if ((context as? Activity)?.isChangingConfigurations == true) {
          getHost()?.cacheAd()
      }
      super.onDetachedFromWindow()
  }

  private fun getHost(): AdropBannerHost? {
      return try {
          requireHost()
      } catch (e: Exception) {
          null
      }
  }

  private fun requireHost(): AdropBannerHost {
      // Throwing lets getHost turn an absent host into null, while initialize, which calls this
      // directly, lands in its catch block.
      return host ?: throw UninitializedPropertyAccessException("lateinit property _host has not been initialized")
  }

  @Synchronized
  private fun startImpressionTimer() {
      // The null check keeps repeated onVisible reports from restarting the countdown, so the 500
      // ms are timed from the first report above 50 percent.
      if (impressionTimer == null) {
          impressionTimer = Timer().apply {
              schedule(object : TimerTask() {
                  // Runs on the Timer thread, not the main thread. Clearing the timer afterwards
                  // lets a later visible period schedule another countdown; a newer countdown the
                  // main thread started meanwhile is left running.
                  override fun run() {
                      getHost()?.recordImpression()
                      synchronized(this@AdropBanner) {
                          if (impressionTimer === this@apply) stopImpressionTimer()
                      }
                  }
              }, 500) // 0.5s
          }
      }
  }

  @Synchronized
  private fun stopImpressionTimer() {
      // Runs when the view is hidden, when visibility drops to 50 percent or less, and after the
      // timer task records an impression, so at most one countdown exists at a time.
      impressionTimer?.cancel()
      impressionTimer = null
  }
}
