package io.adrop.ads.banner

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.adrop.ads.Adrop
import io.adrop.ads.AdFormat
import io.adrop.ads.AdUnit
import io.adrop.ads.AdropSdk
import io.adrop.ads.AdropWebView
import io.adrop.ads.BannerImpressionListener
import io.adrop.ads.BannerReleaseHandler
import io.adrop.ads.ImpressionTask
import io.adrop.ads.R
import io.adrop.ads.UrlOpener
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropPaidEventListener
import io.adrop.ads.model.CreativeSize
import java.util.Timer
import kotlin.jvm.JvmStatic

/**
 * A view widget that shows a banner ad
 */
open class AdropBanner : FrameLayout {
  /**
   * Inflation constructor. Unit and context IDs come from the adrop_banner XML attributes, and a
   * missing attribute becomes an empty string.
   */
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    val style = context.theme.obtainStyledAttributes(attrs, R.styleable.adrop_banner, 0, 0)
    val unitId = style.getString(R.styleable.adrop_banner_adrop_unit_id) ?: ""
    val adropContextId = style.getString(R.styleable.adrop_banner_adrop_context_id) ?: ""
    // The TypedArray is recycled right after both reads and must not be used past this point.
    style.recycle()
    initialize(context, unitId, adropContextId, attrs)
  }

  constructor(
    context: Context,
    unitId: String,
    contextId: String? = null,
  ) : super(context) {
    // A null context ID is stored as an empty string, the same as the XML path.
    initialize(context, unitId, contextId ?: "", attrs = null)
  }

  /**
   * Ad size to use when the size of the ad is flexible
   */
  var adSize: CreativeSize? = null

  /**
   * It's PAID event callback, please do not hold it strongly where it could cause a memory leak
   */
  var paidEventListener: AdropPaidEventListener<AdropBanner>? = null

  @Deprecated("unused value")
  var refreshWhenClicked: Boolean = true

  @Deprecated("unused value", ReplaceWith("useCustomClick"))
  var handleAdClickCustom: Boolean = false

  /**
   * Use custom handling for ad clicks
   */
  var useCustomClick: Boolean = false

  /**
   * For internal usage
   */
  var shouldAdjustHtmlStyle: Boolean = false

  /**
   * declare the listener of this widget to receive several ad load callbacks.
   */
  var listener: AdropBannerListener? = null

  private lateinit var adUnit: AdUnit

  var unitId: String
    get() = adUnit.id
    set(value) {
      // Each assignment replaces the whole AdUnit, always with the BANNER format.
      adUnit = AdUnit(value, AdFormat.BANNER)
    }

  private var impressionTimer: Timer? = null

  @Suppress("detekt:CyclomaticComplexMethod")
  private fun initialize(
    context: Context,
    unitId: String,
    adropContextId: String,
    attrs: AttributeSet? = null,
  ) {
    // This runs before the try block, so adUnit is set even when creating the web view throws.
    // load() then reaches the null-host check instead of an uninitialized lateinit.
    this.unitId = unitId
    this.adropContextId = adropContextId

    // Any failure here leaves _host unset. The banner stays in place with no child view, and host
    // returns null.
    try {
      _host = AdropWebView(context, attrs, this)
      AdropSdk.getInstance().visibilityTracker.trackView(_host, BannerImpressionListener(this))
      addView(_host, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    } catch (_: Exception) {
      // NOOP
    }
  }

  internal lateinit var _host: AdropWebView
  @get:JvmName("getHost")
  internal val host: AdropWebView?
    get() = try {
      // _host is not set when the initialization failed
      _host
    } catch (_: Exception) {
      // Reading an unset lateinit throws, and that is turned into null here.
      null
    }

  /**
   * Starts the timer that fires the impression of the armable ad after a short delay
   */
  internal fun startImpressionTimer() {
    // Without an armable ad there is nothing to report, so no timer is started.
    val adId = host?.armableAdId ?: return
    // Only one timer is pending at a time. A second call before it fires or is stopped does
    // nothing.
    if (impressionTimer != null) return
    val timer = Timer()
    impressionTimer = timer
    // The impression fires 500 ms later unless stopImpressionTimer, load or destroy cancels it
    // first.
    timer.schedule(ImpressionTask(this, adId), 500L)
  }

  @JvmName("stopImpressionTimer")
  internal fun stopImpressionTimer() {
    impressionTimer?.cancel()
    impressionTimer = null
  }

  /***************************************************************************************************/
  // Data layer

  /**
   * pack the nullable targeting data
   */
  private var adropContextId: String? = null
  val contextId: String get() = adropContextId.orEmpty()

  internal var backfillSession: Any? = null
  internal fun internalSetTxId(newTxId: String) {
    host?.setTxId(newTxId)
  }

  /**
   * ID of an ad's creative currently loaded
   */
  val creativeId: String get() = host?.creativeId.orEmpty()
  /**
   * Transaction ID of a currently loaded ad
   */
  val txId: String get() = host?.txId.orEmpty()

  /**
   * ID of an ad's campaign currently loaded
   */
  val campaignId: String get() = host?.campaignId.orEmpty()

  /**
   * Destination URL of an ad currently loaded
   */
  val destinationURL: String get() = host?.destinationURL.orEmpty()

  /**
   * Size of a currently loaded ad
   */
  val creativeSize: CreativeSize get() = host?.creativeSize ?: CreativeSize(0.0, 0.0)

  /**
   * Whether the currently loaded ad is a backfilled one
   */
  val isBackfilled: Boolean get() = host?.isBackfill() ?: false

  /**
   * Browser target of a currently loaded ad, 0 when no ad host is available
   */
  val browserTarget: Int get() = host?.browserTarget ?: 0

  /**
   * Creative type of a loaded ad
   */
  val creativeType: String get() = host?.creativeType ?: "display"

  /**
   * Start time of an ad's campaign currently loaded
   */
  val campaignStartTime: Long? get() = host?.campaignStartTime

  /**
   * End time of an ad's campaign currently loaded
   */
  val campaignEndTime: Long? get() = host?.campaignEndTime

  private var destroyed = false

  /**************************************************************************************************/
  // APIs

  /**
   * Load an ad for this widget to show
   */
  open fun load() {
    // After destroy() the host has been torn down, so every load fails with an internal error.
    if (destroyed) {
      listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
      return
    }

    // An empty unit ID is rejected before the host is checked, so it reports INVALID_UNIT even
    // when the host is missing.
    if (adUnit.id.isEmpty()) {
      listener?.onAdFailedToReceive(
        this,
        AdropErrorCode.ERROR_CODE_INVALID_UNIT,
      )
      return
    }

    if (host == null) {
      listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
      return
    }

    // A pending impression belongs to the previous ad, so it is dropped before the next ad starts.
    impressionTimer?.cancel()
    impressionTimer = null
    host?.startAdInternal()
  }

  /**
   * If this ad has the capability to be played manually, call it and force to play it
   */
  fun play() {
    host?.restartVideo()
  }

  /**
   * If this ad has the capability to be paused manually, call it and force to pause it
   */
  fun pause() {
    host?.pauseVideo()
  }

  /**
   * Open the given url, or the destination url of the loaded ad when it is null.
   * Browser target 0 opens it in Adrop's browser.
   */
  fun open(url: String? = null) {
    val hostRef = host ?: return
    // Browser target 0 uses Adrop's browser. Any other value opens the URL externally.
    val useAdropBrowser = hostRef.browserTarget == 0
    val context = hostRef.context
    val targetUrl = url ?: hostRef.destinationURL
    if (useAdropBrowser) {
      UrlOpener.openCustomTab(context, targetUrl)
    } else {
      UrlOpener.open(context, targetUrl)
    }
  }

  /**
   * destroy this widget by invoking it
   */
  fun destroy() {
    // Repeated calls return here, so teardown and the callback run at most once.
    if (destroyed) return

    destroyed = true
    paidEventListener = null
    impressionTimer?.cancel()
    impressionTimer = null

    // A throwing callback must not stop the untrack, host destroy and view removal below.
    try {
      BannerReleaseHandler.handler?.invoke(
        this,
        true,
      )
    } catch (_: Throwable) {
    }

    host?.let {
      // The view is untracked before its host is destroyed.
      AdropSdk.getInstance().visibilityTracker.untrackView(it)
      it.destroy()
    }

    removeAllViews()
  }

  internal fun applyAdData(
    data: AdropAdData,
  ) {
    val hostRef = host ?: return

    // State from the previous ad is cleared before the new data is bound.
    hostRef.resetState()
    hostRef.bindAd(
      adData = data,
      errorCode = null,
      fromBackfill = true,
    )
    data.creative?.let { creative ->
      hostRef.loadCreative(creative)
    }
  }

  final override fun onDetachedFromWindow() {
    // the activity is being recreated for a configuration change
    val context = this.context
    // The ad is stored only when the activity is recreated for a configuration change. A plain
    // detach stores nothing.
    if (context is Activity && context.isChangingConfigurations) {
      host?.let { hostRef ->
        hostRef.storeAdForUnit()
      }
    }
    super.onDetachedFromWindow()
  }

  /********************************************************************************************************/
  // statics

  companion object {
    /**
     * load an ad for unit id and context id
     */
    @Suppress("detekt:ReturnCount")
    @JvmStatic
    fun loads(
      context: Context,
      unitId: String,
      contextId: String?,
      listener: AdropBannerListener,
    ) {
      val adropInstance = AdropSdk.getInstance()

      // wraps the listener for the failure callbacks
      val errorCallback = BannerFailureCallback(adropInstance, listener)

      // check param and state
      if (unitId.isEmpty()) {
        // Checks run in a fixed order, and only the first failing one is reported.
        errorCallback(AdropErrorCode.ERROR_CODE_INVALID_UNIT)
        return
      }

      if (!adropInstance.isInitialized()) {
        errorCallback(AdropErrorCode.ERROR_CODE_INITIALIZE)
        return
      }

      if (!adropInstance.enabled) {
        errorCallback(AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
        return
      }

      // in production, an inactive inventory fails the load unless the public test unit is used
      if (Adrop.isProduction &&
        !adropInstance.inventory.isEnabled() &&
        !unitId.contains("PUBLIC_TEST_UNIT_ID")
      ) {
        // A refresh is requested before failing, so a later call can pass once the inventory is
        // enabled.
        adropInstance.inventory.refreshIfDue()
        errorCallback(AdropErrorCode.ERROR_CODE_AD_INACTIVE)
        return
      }

      adropInstance.scope.launch(
        BannerAdsLoader(
          sdk = adropInstance,
          unitId = unitId,
          contextId = contextId,
          listener = listener,
          context = context,
        ),
      )

      // The inventory refresh is requested only after the loader has been queued.
      adropInstance.inventory.refreshIfDue()
    }

    /**
     * call with null context id as a parameter
     */
    @JvmStatic
    fun loads(
      context: Context,
      unitId: String,
      listener: AdropBannerListener,
    ) {
      return loads(context, unitId, contextId = null, listener)
    }
  }
}
