/*
 * A view that shows a quest ad, either alone or, in FEED format, with a WebView stacked above it.
 * The channel-and-format constructor builds the layout, registers it with the SDK visibility
 * tracker and adds a process-wide lifecycle observer. load() checks the SDK state and posts an
 * INVALID metric on failure; otherwise it launches the host's tryAd and request in the background
 * and passes loadCreative as the callback. loadCreative wraps the host's creative in the
 * configured feed template and shows it in the WebView on the UI thread. Clicks open
 * AdropQuestActivity and report the click. The observer reloads and re-injects the creative
 * whenever the app returns to the foreground.
 */
package io.adrop.ads.banner

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.model.AdropQuestBannerFormat
import io.adrop.ads.model.AdropQuestBannerFrom
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.AdropWebViewClientClickListener
import java.util.Timer

/**
 * Quest banner. FEED format stacks a WebView above the host view; other formats contain only the
 * host. When setup fails, questHost stays null and load() does nothing.
 */
class AdropQuestBanner : AdropBanner {
    var format = AdropQuestBannerFormat.FEED
        private set
    var channel = ""
        private set
    var from = AdropQuestBannerFrom.HOME
    internal var questHost: AdropQuestBannerHost? = null
    private var questImpressionTimer: Timer? = null
    private var webView: WebView? = null
    /**
     * Guards registerLifecycleObserver so each banner adds its observer at most once.
     */
    private var observerRegistered = false
    private val lifecycleObserver = ProcessLifecycleObserver()

    /**
     * This constructor creates no host and no WebView.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(
        context: Context,
        channel: String,
        format: AdropQuestBannerFormat
    ) : this(context) {
        // Format and channel are set before the try, so they keep their values even if building
        // the host throws.
        this.format = format
        this.channel = channel
        try {
            val host = AdropQuestBannerHost(context, this)
            questHost = host
            // Reads the format assigned just above, so these assignments must stay first.
            if (this.isFeedFormat) {
                val outerLayout = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                }

                // A WebView exists only in FEED format, and loadCreative checks for it before use.
                val webView = WebView(context)
                this.webView = webView

                outerLayout.addView(
                    webView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )

                outerLayout.addView(
                    host,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )
                // The outer layout fills the banner, while the WebView and the host each wrap
                // their own content inside it.
                addView(
                    outerLayout,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // The outer layout is tracked rather than the host, so visibility covers the
                // WebView as well.
                watchView(outerLayout)
            } else {
                addView(
                    host,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                watchView(host)
            }

            // load() calls this too, and the observerRegistered flag stops a second registration.
            registerLifecycleObserver()
        } catch (ignored: Exception) {
        }
    }

    private fun watchView(view: ViewGroup) {
        val adropInternal = AdropInternal.getInstance()
        adropInternal.visibilityTracker.track(
            view,
            WatchViewListener(view, this)
        )
    }

    // Schedules a single impression check after the banner stays visible for 500 ms
    internal fun startImpressionTimer() {
        // While one check is still pending, further calls are ignored, so at most one timer runs
        // per banner.
        if (questImpressionTimer == null) {
            val timer = Timer()
            questImpressionTimer = timer
            // The task calls stopImpressionTimer when it finishes, which clears this field so a
            // later start can schedule again.
            timer.schedule(ImpressionTimerTask(this), 500L)
        }
    }

    internal fun stopImpressionTimer() {
        questImpressionTimer?.cancel()
        questImpressionTimer = null
    }

    /**
     * Because this returns false, each click takes the AdropQuestActivity branch in loadCreative.
     */
    fun isInAppBrowser(): Boolean {
        return false
    }

    override fun load() {
        // This runs before the host check, so a banner without a host still registers its
        // observer.
        registerLifecycleObserver()
        val host = questHost ?: return

        val callback = {
            loadCreative()
        }
        // Until a new ad is set, loadCreative, the resume observer and the impression task all
        // skip this host.
        host.ad = null
        val adropInternal = AdropInternal.getInstance()
        if (!adropInternal.enabled) {
            host.postMetric(
                AdropMetricCode.INVALID,
                AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY
            )
            return
        }

        try {
            // This read is used only as a probe: if it throws, the SDK counts as not initialized
            // and no request is made.
            adropInternal.application
        } catch (e: Exception) {
            host.postMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // tryAd and request run as separate tasks, and loadCreative runs only if request invokes
        // the callback.
        adropInternal.backgroundThreadExecutor.launch {
            host.tryAd(adropInternal)
        }
        adropInternal.backgroundThreadExecutor.launch {
            host.request(adropInternal, callback)
        }
        // The config refresh starts regardless of how the two tasks turn out.
        adropInternal.config.refresh()
    }

    internal val isFeedFormat: Boolean
        get() {
            return this.format == AdropQuestBannerFormat.FEED
        }

    internal fun registerLifecycleObserver() {
        if (observerRegistered) return // 이미 등록했다면 리턴
        // Set before the task is posted, so a second call before it runs adds no second observer.
        observerRegistered = true

        AdropInternal.getInstance().uiThreadExecutor.execute {
            // Observes the whole process, so onResume fires when the app returns to the
            // foreground, not for each activity. destroy() removes it.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    /** Removes the process-wide observer, which would otherwise keep this banner alive. */
    override fun destroy() {
        // Lifecycle observers must be added and removed on the main thread, so removal is posted
        // to the UI executor.
        AdropInternal.getInstance().uiThreadExecutor.execute {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        }
        super.destroy()
    }

    /**
     * As an inner class, the observer holds a reference to this banner.
     */
    inner class ProcessLifecycleObserver : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            loadCreative() // Lifecycle onResume 시 웹뷰 콘텐츠 갱신
            // After loadCreative, the current creative is also passed to the host, whatever the
            // format.
            val host = questHost
            val ad = host?.ad
            val creative = ad?.creative
            if (host != null && ad != null && creative != null) {
                host.injectCreative(creative)
            }
        }
    }

    /**
     * Returns silently when there is no host, ad or creative, or when the format is not FEED.
     */
    internal fun loadCreative() {
        val host = questHost
        val ad = host?.ad
        if (host != null && ad != null && ad.creative != null) {
            if (!this.isFeedFormat) return
            val creative = questHost?.ad?.creative ?: ""
            val adropInternal = AdropInternal.getInstance()
            // WebView settings and loading must happen on the UI thread.
            adropInternal.uiThreadExecutor.execute {
                val wv = webView
                if (wv == null) return@execute
                val settings = wv.settings
                // Script and DOM storage are turned on for the template, and a fixed text zoom of
                // 100 ignores the system font scale.
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.textZoom = 100

                // A new client is built on each call and replaces the previous one, so the click
                // listener always reads the latest state.
                val internalBrowserClient: AdropWebViewClient = object : AdropWebViewClient() {}
                internalBrowserClient.setClickListener(object : AdropWebViewClientClickListener {
                    override fun onClick(url: String) {
                        if (isInAppBrowser()) {
                            UrlUtils.openUrl(context, url)
                        } else {
                            val intent = Intent(context, AdropQuestActivity::class.java).apply {
                                // NEW_TASK allows the activity to start from a context that may
                                // not be an Activity.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("ADROP_QUEST_DESTINATION_URL", url)
                            }
                            context.startActivity(intent)
                        }

                        // The host and ad are read again at click time, so the click is reported
                        // for whichever ad is current then.
                        val clickedHost = questHost
                        val clickedAd = clickedHost?.ad
                        if (clickedHost != null && clickedAd != null) {
                            val clickInternal = AdropInternal.getInstance()
                            clickInternal.backgroundThreadExecutor.launch {
                                // The click call runs in the background, while the click metric is
                                // posted right away.
                                clickedHost.click(clickInternal, clickedAd)
                            }
                            clickedHost.postMetric(AdropMetricCode.AD_CLICK, null)
                        }
                    }
                })
                wv.webViewClient = internalBrowserClient

                // HTML 삽입
                val newCreative = adropInternal.config.feedHtmlTemplate.replace(
                    adropInternal.config.creativePlaceholder,
                    creative
                )

                // This CSS hides the element with the id below inside the loaded page.
                val style = """
                <style>
                    #amazing-ap-proxy-feed-content {
                        display: none !important;
                    }
                </style>
            """.trimIndent()

                // For example, "<html><head></head>…" becomes
                // "<html><head><style>…</style></head>…". A template with no closing head tag gets
                // the style placed in front of it.
                val finalCreative = if (newCreative.contains("</head>")) {
                    newCreative.replace("</head>", "$style</head>")
                } else {
                    "$style$newCreative"
                }

                wv.loadDataWithBaseURL("https://sdk-vendor.example", finalCreative, "text/html", "UTF-8", "")
            }
        }
    }
}
