/*
 * Shows popup ads in a RecyclerView: each ad's HTML creative is displayed in a web view, and
 * clicks and video play state are reported through the constructor callbacks. With two or more
 * ads, the list reports Int.MAX_VALUE items and maps each position back to an ad by modulo, so the
 * pager loops without end. Binding reuses the ad's cached web view from AdropWebViewManager when
 * that view is unattached, and builds a fresh one when it already sits in another holder.
 * Recycling detaches the view again so a later bind can take it. Page script reaches play and
 * pause through the JavaScript interface named Android that binding adds to the web view.
 */
package io.adrop.ads.popupAd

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
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.AdPlayerScriptManager
import io.adrop.ads.webview.AdropWebView
import io.adrop.ads.webview.AdropWebViewClient
import io.adrop.ads.webview.AdropWebViewManager

internal class AdropPopupAdAdapter(
    private val items: ArrayList<PopupAd>,
    private val onClicked: (PopupAd) -> Unit,
    private val onPlay: (Boolean) -> Unit
) : RecyclerView.Adapter<AdropPopupAdAdapter.PopupAdViewHolder>() {

    internal class PopupAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: FrameLayout = itemView.findViewById(
            R.id.adrop_popup_ad_item_container
        )
    }

    init {
        // Ids come from getItemId, so the same ad keeps one id at every looped position.
        setHasStableIds(true)
    }

    companion object {
        /**
         * Consumes every touch, so the page itself receives none, and turns only the finger lift
         * into a click; it is installed only for ads without video.
         */
        private fun handleTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }
            return true
        }

        private fun onAdClick(adapter: AdropPopupAdAdapter, ad: PopupAd, view: View) {
            adapter.onClicked.invoke(ad)
        }

        /**
         * Depth-first search that returns the first WebView in the tree, or null when there is
         * none.
         */
        private fun findWebView(view: View): WebView? {
            if (view is WebView) {
                return view
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    val webView = findWebView(child)
                    if (webView != null) {
                        return webView
                    }
                }
            }
            return null

        }
    }

    /**
     * Example: with 3 ads the count is Int.MAX_VALUE and position 7 shows ad 7 % 3 = 1; with 0 or
     * 1 ad the real size is returned, so a single ad does not loop.
     */
    override fun getItemCount(): Int {
        return when (this.items.size) {
            0, 1 -> this.items.size
            else -> Int.MAX_VALUE
        }
    }

    override fun getItemId(position: Int): Long {
        val item = this.items[position % this.items.size]
        return item.id.hashCode().toLong()
    }

    override fun onBindViewHolder(holder: PopupAdViewHolder, position: Int) {
        val ad = this.items[position % this.items.size]

        var webView: AdropWebView? = AdropWebViewManager.getWebView(ad.id)
        if (webView != null) {
            // The container's own click listener is cleared, so clicks are handled only by the web
            // view or its client.
            holder.container.setOnClickListener(null)
            holder.container.setBackgroundColor(Color.TRANSPARENT)

            if (webView.parent == null) {
                // The tag, keyed by the container id, marks a view that already carries the
                // Android interface, so the interface is added and the page reloaded once per
                // view; the reload is needed because an injected interface is seen by JavaScript
                // only after the next page load.
                val isTagInited =
                    webView.getTag(R.id.adrop_popup_ad_item_container) as? Boolean ?: false
                if (!isTagInited) {
                    webView.addJavascriptInterface(this, "Android")
                    webView.setTag(R.id.adrop_popup_ad_item_container, true)
                    webView.reload()
                }
            } else {
                val context = holder.itemView.context

                val versionName =
                    AdropInternal.api.config.version

                // For creatives with video markup, the player script for the configured version is
                // inlined just before </head>, and the external script tag for that same version
                // is removed. If the script is missing or empty, the creative is used unchanged.
                val creative = if (AdPlayerScriptManager.hasVideoMarkup(ad.creative)) {
                    val script = AdPlayerScriptManager.readScript(context, versionName).orEmpty()

                    val replaceStr = if (script.isNotEmpty()) "<script>$script</script>" else ""

                    if (replaceStr.isNotEmpty()) {
                        ad.creative.replace(
                            "</head>",
                            "${replaceStr}</head>"
                        ).replace(
                            "<script src='https://cdn.jsdelivr.net/gh/OpenRhapsody/dist@${versionName}/ad-player.bundled.min.js'></script>",
                            ""
                        )
                    } else {
                        ad.creative
                    }
                } else {
                    ad.creative
                }

                // The cached web view is attached elsewhere, so this ad is rendered in a fresh one
                val popupWebView = AdropPopupWebView(context, null)
                // Playback may start without a user gesture, cached content is preferred over the
                // network, and textZoom 100 keeps system font scaling from resizing the creative.
                popupWebView.settings.run {
                    javaScriptEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    domStorageEnabled = true
                    cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                    textZoom = 100
                }
                // This client ignores clicks; for video ads it is replaced below with one that
                // reports them.
                popupWebView.webViewClient = createWebViewClient {}
                popupWebView.addJavascriptInterface(this, "Android")
                popupWebView.loadDataWithBaseURL(
                    "https://adrop.io",
                    creative,
                    "text/html",
                    "UTF-8",
                    null
                )
                webView = popupWebView
            }

            // A literal <video tag in the raw creative decides both the layer type and how clicks
            // are caught.
            val hasVideo = ad.creative.contains("<video")

            webView.settings.apply {
                if (!hasVideo) webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                javaScriptEnabled = true
            }

            webView.isVerticalScrollBarEnabled = false
            webView.isHorizontalScrollBarEnabled = false
            webView.overScrollMode = View.OVER_SCROLL_NEVER

            // Video pages keep their touches and report clicks through the client; other pages
            // lose all touches to handleTouch and report the click through onAdClick.
            if (hasVideo) {
                webView.webViewClient = createWebViewClient {
                    onClicked(ad)
                }
            } else {
                webView.setOnTouchListener { v, event -> handleTouch(v, event) }
                webView.setOnClickListener { onAdClick(this, ad, it) }
            }

            holder.container.apply {
                removeAllViews()
                addView(webView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                ))
            }
        } else {
            // No web view is available for this ad, so the container shows plain white.
            holder.container.setBackgroundColor(Color.WHITE)
        }
    }

    private fun createWebViewClient(onClick: () -> Unit): AdropWebViewClient {
        val client = object : AdropWebViewClient() {}
        client.clickListener = WebViewClientListener {
            onClick()
        }
        return client
    }

    @JavascriptInterface
    fun play() {
        this.onPlay(true)
    }

    @JavascriptInterface
    fun pause() {
        this.onPlay(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupAdViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(
            R.layout.item_adrop_popup_ad,
            parent,
            false
        )

        return PopupAdViewHolder(layout)
    }

    /**
     * A view can have only one parent, so the web view is detached here. It can then be added to
     * another holder. A web view made in onBindViewHolder is no ad's cached view, so it is
     * destroyed.
     */
    override fun onViewRecycled(holder: PopupAdViewHolder) {
        super.onViewRecycled(holder)

        holder.let {
            val webView = findWebView(it.container)
            val parent = webView?.parent
            if (webView != null && parent != null) {
                (parent as ViewGroup).removeView(webView)
                if (items.none { ad -> AdropWebViewManager.getWebView(ad.id) === webView }) webView.destroy()
            }
        }
    }
}
