/*
 * Supplies popup ad creatives to a RecyclerView, showing each ad in a WebView that is looked up in
 * WebViewRegistry by ad id. With two or more items, the count is Int.MAX_VALUE and each position
 * maps to items[position % size], so the pages loop without end. A registry WebView that is still
 * attached elsewhere is not moved. Instead, a fresh one is built and loaded from the creative
 * HTML, with the player script inlined when video markup is found. The adapter registers itself as
 * the "Android" JavaScript interface, so page script can call play, pause, start and end, which
 * forward to the handlers passed in.
 */
package io.adrop.ads

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

internal class PopupAdAdapter(
    private val items: ArrayList<PopupAd>,
    val onClicked: PopupAdClickHandler,
    private val onPlay: PopupVideoPlayHandler,
    private val onStart: PopupVideoStartHandler?,
    private val onEnd: PopupVideoEndHandler?
) : RecyclerView.Adapter<PopupAdViewHolder>() {

    init {
        // Stable ids come from item ids, so looped positions that show the same ad share an id.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return when (items.size) {
            // With zero items no position is bound, so the modulo used in binding never divides by
            // zero.
            1, 0 -> items.size
            else -> Int.MAX_VALUE
        }
    }

    override fun getItemId(position: Int): Long {
        val item = items[position % items.size]
        // Example: with 3 items, positions 4 and 7 both map to index 1 and return the same id.
        return item.id.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupAdViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.item_adrop_popup_ad, parent, false)
        return PopupAdViewHolder(v)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onBindViewHolder(holder: PopupAdViewHolder, position: Int) {
        val item = items[position % items.size]
        val webView = WebViewRegistry.getWebView(item.id)
        if (webView == null) {
            // With no registered WebView, the cell only gets a white background and no new content
            // is attached.
            holder.container.setBackgroundColor(Color.WHITE)
            return
        }
        holder.container.setOnClickListener(null)

        holder.container.setBackgroundColor(Color.TRANSPARENT)
        val reusedWebView: ControlledWebView
        // A detached registry WebView is reused directly. The tag records that the JS bridge was
        // added, so addJavascriptInterface and the reload that exposes it to the page run once per
        // WebView.
        if (webView.getParent() == null) {
            reusedWebView = webView
            // JS 인터페이스를 이미 등록했는지 tag 로 확인합니다.
            val isAdded = webView.getTag(R.id.adrop_popup_ad_item_container) as? Boolean
            if (isAdded != true) {
                webView.addJavascriptInterface(this, "Android")

                webView.setTag(R.id.adrop_popup_ad_item_container, true)
                webView.reload()
            }
        } else {
            // 이미 다른 곳에 붙어 있는 WebView 대신 새 WebView 를 만듭니다.
            val ctx = holder.itemView.context
            var creative = item.creative
            val containedVideoMarkup = AdPlayerManager.containsVideoMarkup(creative)

            val newWebView = DefaultAdViewContainer(ctx)
            val settings = newWebView.getSettings()
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.textZoom = 100
            val client = PopupWebViewClient()
            // This listener ignores URLs; the client is replaced below when the creative contains
            // a video tag.
            client.listener = UrlCallbackAdapter {}
            newWebView.setWebViewClient(client)
            newWebView.addJavascriptInterface(this, "Android")
            val baseUrl = "https://adrop.io"
            val sdk = AdropSdk.getInstance()
            val version = sdk.inventory.playerVersion
            if (containedVideoMarkup) {
                // 플레이어 스크립트를 head 에 직접 넣고 외부 스크립트 태그는 제거합니다.
                val js = AdPlayerManager.readPlayerScript(ctx, version) ?: ""
                val header = if (js.length > 0) "<script>" + js + "</script>" else ""
                if (header.length > 0) {
                    // Inserts the inlined script before </head>, then removes any external
                    // ad-player.bundled.min.js tag so that only the inlined copy remains.
                    val replaced = creative.replace("</head>", header + "</head>")
                    val pattern = Regex("<script\\s+[^>]*ad-player\\.bundled\\.min\\.js[^>]*>\\s*</script>")
                    creative = pattern.replace(replaced, "")
                }
            }
            // The https base URL gives the HTML an origin against which relative URLs resolve.
            newWebView.loadDataWithBaseURL(baseUrl, creative, "text/html", "UTF-8", null)
            reusedWebView = newWebView
        }

        val hasVideo = item.creative.contains("<video")
        if (!hasVideo) {
            // Only creatives without a video tag get a software layer; video creatives keep the
            // default layer type.
            reusedWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        reusedWebView.getSettings().javaScriptEnabled = true

        reusedWebView.setVerticalScrollBarEnabled(false)
        reusedWebView.setHorizontalScrollBarEnabled(false)
        reusedWebView.overScrollMode = WebView.OVER_SCROLL_NEVER
        if (hasVideo) {
            // Video creatives report clicks through the WebView client's URL callback, while other
            // creatives turn a touch-up into a native click that calls onClicked.
            var clickCallback = CallbackInvoker(this, item)
            var videoClient = PopupWebViewClient()
            videoClient.listener = UrlCallbackAdapter(clickCallback)
            reusedWebView.setWebViewClient(videoClient)
        } else {
            reusedWebView.setOnTouchListener { v, motionEvent -> onTouchClick(v, motionEvent) }
            reusedWebView.setOnClickListener {
                onClicked(item)
            }
        }
        // Removes whatever the recycled cell showed before so that it holds only this item's
        // WebView.
        holder.container.removeAllViews()
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        holder.container.addView(reusedWebView, layoutParams)
    }

    @JavascriptInterface
    fun play() {
        // JavaScript interface methods are called on the WebView's bridge thread, not the main
        // thread.
        onPlay(true)
    }

    @JavascriptInterface
    fun pause() {
        onPlay(false)
    }

    @JavascriptInterface
    fun start() {
        onStart?.invoke()
    }

    @JavascriptInterface
    fun end() {
        onEnd?.invoke()
    }

    @JavascriptInterface
    fun reloadCreative() {}

    override fun onViewRecycled(holder: PopupAdViewHolder) {
        super.onViewRecycled(holder)

        // Detaching on recycle leaves the registry WebView without a parent, so a later bind can
        // reuse it instead of building a new one.
        val webView = findWebView(holder.container)
        val parent = webView?.getParent()
        if (webView != null && parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
    }

    companion object {
        /**
         * WebView 의 touch event를 native click event로 변환합니다.
         */
        fun onTouchClick(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }
            // Returning true consumes every touch, so the page never receives touches itself; only
            // ACTION_UP becomes a performClick.
            return true
        }

        /**
         * Depth-first search that returns the first WebView in child order, or null if there is
         * none.
         */
        fun findWebView(view: View): WebView? {
            return when (view) {
                is WebView -> view
                is ViewGroup -> {
                    val count = view.childCount
                    for (i in 0 until count) {
                        val child = view.getChildAt(i)
                        val match = findWebView(child)
                        if (match != null) {
                            return match
                        }
                    }
                    null
                }
                else -> null
            }
        }
    }
}
