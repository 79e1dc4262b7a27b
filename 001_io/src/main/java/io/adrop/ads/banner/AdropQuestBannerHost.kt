package io.adrop.ads.banner

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import io.adrop.adrop_ads.graphql.RequestZingQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.AdropQuestBannerFormat
import io.adrop.ads.model.AdropQuestBannerFrom
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.AdropWebViewClientClickListener
import io.adrop.ads.webview.mraid.MraidController
import java.lang.ref.WeakReference

/**
 * WebView that requests, renders and reports a Quest ad for its parent [AdropQuestBanner].
 */
internal class AdropQuestBannerHost : AdropWebView {
  private val impressedIds = HashMap<String, Boolean>()
  private val clickedIds = HashMap<String, Boolean>()
  var ad: RequestZingQuery.RequestZing? = null
    private set

  /**
   * Held weakly so this WebView does not keep the banner alive. When it is gone, listener
   * callbacks are dropped and requests fall back to default format, channel and origin.
   */
  private val parentRef: WeakReference<AdropQuestBanner>
  /** Dereferences the weak reference to get the parent banner instance safely. */
  private val parent: AdropQuestBanner? get() = parentRef.get()

  private var downX = 0f
  private var downY = 0f
  private var isDragging = false

  constructor(context: Context, parentRef: WeakReference<AdropQuestBanner>) : super(context, null) {
    this.parentRef = parentRef
  }

  constructor(context: Context, parent: AdropQuestBanner) : this(context, WeakReference(parent))

  /**
   * Creates and returns the specific MRAID controller used by this Quest ad unit.
   */
  override fun createController(): MraidController {
    return AdropBannerController(this)
  }

  /**
   * Intercepts touch events on the WebView to manage how scrolling and clicks on the Quest ad interact with the parent view.
   */
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        downX = event.x
        downY = event.y
        // Let the parent intercept until the gesture direction is known.
        (this as View).parent.requestDisallowInterceptTouchEvent(false)
      }
      MotionEvent.ACTION_MOVE -> {
        val dx = Math.abs(event.x - downX)
        val dy = Math.abs(event.y - downY)
        // Movement of 10 pixels or less on both axes leaves interception unchanged. For example,
        // dx=15 and dy=4 counts as a horizontal swipe.
        if (dx > 10 || dy > 10) {
          if (dx > dy) {
            // Horizontal swipe: keep the parent from intercepting so the ad handles it.
            (this as View).parent.requestDisallowInterceptTouchEvent(true)
            // This stays true until UP or CANCEL, so a drag that starts horizontally keeps the
            // parent blocked even after it turns vertical.
            isDragging = true
          } else {
            // Vertical move: block the parent only once a horizontal drag has started.
            (this as View).parent.requestDisallowInterceptTouchEvent(isDragging)
          }
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        isDragging = false
      }
    }
    return super.onTouchEvent(event)
  }

  /**
   * Dispatches metric events to the parent banner's [AdropBannerListener] callbacks on the UI thread.
   *
   * @param metricCode The type of metric event that occurred.
   * @param errorCode The specific SDK error code (if applicable).
   */
  private fun postMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) {
    // Listener callbacks always run on the UI thread, even when this is called from a coroutine in
    // request.
    AdropInternal.instance.uiThreadExecutor.execute {
          val wvBanner = parent
          val listener = wvBanner?.listener

          when (metricCode) {
            AdropMetricCode.VALID -> {
              if (wvBanner != null && listener != null) {
                listener.onAdReceived(wvBanner)
              }
            }
            AdropMetricCode.INVALID -> {
              if (wvBanner != null && listener != null) {
                // A failure without an error code is reported to the listener as no fill.
                listener.onAdFailedToReceive(wvBanner, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
              }
            }
            AdropMetricCode.AD_IMPR -> {
              if (wvBanner != null && listener != null) {
                listener.onAdImpression(wvBanner)
              }
            }
            AdropMetricCode.AD_CLICK -> {
              if (wvBanner != null && listener != null) {
                listener.onAdClicked(wvBanner)
              }
            }
            else -> {}
          }
    }
  }

  /**
   * Loads the ad creative HTML into this WebView and opens tapped links either through
   * [UrlUtils] or in [AdropQuestActivity].
   */
  private fun injectCreative(creative: String) {
    class ClickListener: AdropWebViewClientClickListener {
      override fun onUrlClicked(url: String) {
        val entry = findParentBanner(this@AdropQuestBannerHost)
        // If the parent banner has been released, the link opens in AdropQuestActivity.
        if (entry != null && entry.isInAppBrowser) {
          UrlUtils.openUrl(this@AdropQuestBannerHost.context, url)
        } else {
          // Open in AdropQuestActivity
          val intent = Intent(this@AdropQuestBannerHost.context, AdropQuestActivity::class.java)
          // Required when the context is not an Activity, which cannot start an activity in its
          // own task.
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.putExtra("ADROP_QUEST_DESTINATION_URL", url)
          this@AdropQuestBannerHost.context.startActivity(intent)
        }

        // Report click metric to the server on the background thread
        val ad = this@AdropQuestBannerHost.ad
        if (ad != null) {
          val internal = AdropInternal.instance
          internal.backgroundThreadExecutor.launch {
            // The server gets one click per ad id from this host. The listener below is still
            // notified on every tap.
            if (clickedIds[ad.id] != true) {
              clickedIds[ad.id] = true
              internal.api.reportMetric(AdropMetricCode.AD_CLICK, ad.id, findParentBanner(this@AdropQuestBannerHost)?.format?.name ?: AdropQuestBannerFormat.FEED.name)
            }
          }
          postMetric(AdropMetricCode.AD_CLICK, null)
        }
      }
    }

    val client = object : AdropWebViewClient() {}
    client.clickListener = ClickListener()

    // Fill the HTML template with the creative
    val internal = AdropInternal.instance
    val htmlTemplate = internal.config.htmlTemplate
    val html = htmlTemplate.replace(internal.config.placeholder, creative)

    // Inject CSS that hides the feed header and lifts the content width limit
    val styledHtml = if (html.contains("</head>")) {
      // Every occurrence of the closing head tag gets the style block.
      html.replace("</head>", "<style>\n" +
          "    #amazing-ap-proxy-feed-header {\n" +
          "        display: none !important;\n" +
          "    }\n" +
          "    #amazing-ap-proxy-feed-content {\n" +
          "        max-width: unset !important;\n" +
          "    }\n" +
          "</style></head>")
    } else {
      "<style>\n" +
          "    #amazing-ap-proxy-feed-header {\n" +
          "        display: none !important;\n" +
          "    }\n" +
          "    #amazing-ap-proxy-feed-content {\n" +
          "        max-width: unset !important;\n" +
          "    }\n" +
          "</style>$html"
    }

    // Must execute loadDataWithBaseURL on UI thread
    internal.uiThreadExecutor.execute {
      loadHtml(this, client, styledHtml)
    }
  }

  private companion object {
    private fun findParentBanner(host: AdropQuestBannerHost): AdropQuestBanner? {
      return host.parent
    }

    /**
     * Loads compiled ad script into the host WebView instance.
     */
    private fun loadHtml(host: AdropQuestBannerHost, client: AdropWebViewClient, html: String) {
      val webSettings = host.settings
      webSettings.javaScriptEnabled = true
      // Fixes text at 100% so the system font-size setting does not resize the creative.
      webSettings.textZoom = 100
      webSettings.domStorageEnabled = true
      webSettings.useWideViewPort = true
      webSettings.loadWithOverviewMode = true
      host.webViewClient = client
      host.overScrollMode = View.OVER_SCROLL_ALWAYS
      host.isVerticalScrollBarEnabled = false
      host.isHorizontalScrollBarEnabled = false
      // The https base URL gives the page that origin for relative links and storage. The empty
      // history URL is used for back navigation.
      host.loadDataWithBaseURL("https://adrop.io", html, "text/html", "UTF-8", "")
    }
  }

  suspend fun request(internal: AdropInternal, onLoadEnd: () -> Unit) {
    // Each field is read separately, so a parent released mid-way can mix real and default values.
    val format = findParentBanner(this)?.format ?: AdropQuestBannerFormat.FEED
    val channel = findParentBanner(this)?.channel ?: ""
    val from = findParentBanner(this)?.from ?: AdropQuestBannerFrom.HOME

    val result = internal.api.requestZing(format, channel, from)
    val errorCode = result.errorCode

    this.ad = result.response?.data?.requestZing
    // An ad with an empty id is reported as invalid, but its creative below is still rendered if
    // present.
    if (this.ad != null && this.ad!!.id.isNotEmpty()) {
      postMetric(AdropMetricCode.VALID, errorCode)
    } else {
      postMetric(AdropMetricCode.INVALID, errorCode)
    }

    val creative = ad?.creative
    if (creative != null) {
      injectCreative(creative)
    }

    // Called whether or not an ad was received, and before the posted HTML load has run.
    onLoadEnd()
  }

  suspend fun impression(internal: AdropInternal, adId: String) {
    internal.api.reportMetric(AdropMetricCode.AD_IMPR, adId, findParentBanner(this@AdropQuestBannerHost)?.format?.name ?: AdropQuestBannerFormat.FEED.name)
  }

  suspend fun tryAd(internal: AdropInternal) {
    // No ad id is known at this point, so the fixed string takes its place.
    internal.api.reportMetric(AdropMetricCode.AD_TRY, "AD_TRY", findParentBanner(this@AdropQuestBannerHost)?.format?.name ?: AdropQuestBannerFormat.FEED.name)
  }
}
