/*
 * Loads an interstitial ad for one unit, renders its creative in a cached web view, shows it in a
 * separate activity, and turns the activity's reported actions into listener callbacks and server
 * metrics. load fetches the ad on the background executor and hands the creative to showWebView on
 * the UI executor. The web view's load callback decides between VALID and INVALID and stores
 * requestAd. showAd passes this object to the activity as a ResultReceiver, so the activity's
 * events arrive in onReceiveResult on the main looper. Every listener call goes through postMetric
 * and dispatchMetric, and is skipped once the weakly held owning ad has been collected.
 */
package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.UrlUtils
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference

internal class AdropInterstitialAdImpl(
    private val contextRef: WeakReference<Context>,
    private val unitId: String,
    private val parentRef: WeakReference<AdropInterstitialAd>
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    companion object {
        internal var instanceCount = 0

        /// Dispatch to listener
        private fun dispatchMetric(
            metricCode: AdropMetricCode,
            impl: AdropInterstitialAdImpl,
            errorCode: AdropErrorCode?
        ) {
            // Maps each metric code to exactly one listener callback; codes with no case, such as
            // AD_TRY, do nothing here, and nothing is called if the owning ad is gone or has no
            // listener.
            when (metricCode) {
                AdropMetricCode.VALID -> {
                    impl.interstitialAd?.let { ad -> impl.listener?.onAdReceived(ad) }
                }

                AdropMetricCode.INVALID -> {
                    // A failed receive with no error code is reported as no fill, while a failed
                    // show further down defaults to an internal error.
                    impl.interstitialAd?.let { ad ->
                        impl.listener?.onAdFailedToReceive(
                            ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                        )
                    }
                }

                AdropMetricCode.AD_IMPR -> {
                    impl.interstitialAd?.let { ad -> impl.listener?.onAdImpression(ad) }
                }

                AdropMetricCode.AD_CLICK -> {
                    impl.interstitialAd?.let { ad -> impl.listener?.onAdClicked(ad) }
                }

                AdropMetricCode.OPEN -> {
                    impl.interstitialAd?.let { ad -> impl.listener?.onAdDidPresentFullScreen(ad) }
                }

                AdropMetricCode.CLOSE -> {
                    impl.interstitialAd?.let { ad -> impl.listener?.onAdDidDismissFullScreen(ad) }
                }

                AdropMetricCode.OPEN_INVALID -> {
                    impl.interstitialAd?.let { ad ->
                        impl.listener?.onAdFailedToShowFullScreen(
                            ad,
                            errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL
                        )
                    }
                }

                else -> {}
            }
        }

        private fun isContextAlive(
            impl: AdropInterstitialAdImpl,
            ad: RequestAdQuery.RequestAd?
        ): Boolean {
            // With the context collected, the web view cached under this ad id is scheduled for
            // destruction, and the caller drops the result instead of reporting it.
            if (impl.contextRef.get() == null) {
                AdropWebViewManager.scheduleDestroy(ad?.id ?: "")
                return false
            }

            return true
        }

        private fun showWebView(
            requestAd: RequestAdQuery.RequestAd?,
            context: Context,
            impl: AdropInterstitialAdImpl
        ) {
            // The ad id is the key under which AdropWebViewManager holds this web view, the same
            // key isContextAlive uses to schedule its destruction.
            val key = requestAd?.id ?: ""
            val webView = AdropInterstitialAdWebView(
                context = context,
                attrs = null
            )

            AdropWebViewManager.loadWebview(
                key = key,
                webView = webView,
                html = requestAd?.creative,
            ) { errorCode ->
                impl.loading = false

                // loading is cleared before this check, so it ends false even when the result is
                // dropped for a dead context.
                if (!isContextAlive(impl, requestAd)) {
                    return@loadWebview
                }

                // The returned format is compared with the ordinal of the unit's format
                val requestFormatMatched =
                    (requestAd?.format ?: AdUnitFormat.NULL) == (impl.interstitialAd?.adUnit?.format
                        ?: AdUnitFormat.INTERSTITIAL).ordinal
                // Valid needs no load error, a non-empty ad id and a matching format; when the
                // unit has no format, the ad's format must equal INTERSTITIAL's ordinal.
                val valid = errorCode === null && !requestAd?.id.isNullOrEmpty() && requestFormatMatched
                if (valid) {
                    /// Metric VALID
                    impl.requestAd = requestAd
                    // requestAd is kept only for a valid ad, so onReceiveResult and showAd see an
                    // id only after a successful load.
                    impl.postMetric(AdropMetricCode.VALID, null)
                } else {
                    impl.requestAd = null
                    impl.postMetric(AdropMetricCode.INVALID, errorCode)
                }
            }
        }
    }

    /**
     * Both getters read the weak reference on every access, so they return null once the owning ad
     * is collected.
     */
    private val interstitialAd get() = this.parentRef.get()
    private val listener get() = this.interstitialAd?.interstitialAdListener

    /**
     * The last validated ad; its id serves as the transaction id for impression and click reports
     * and is passed to the activity.
     */
    internal var requestAd: RequestAdQuery.RequestAd? = null
    internal var loading: Boolean = false
    internal var loaded: Boolean = false
    /**
     * Set from the click report's result on the background thread, so later clicks are not
     * reported again once one report has succeeded.
     */
    internal var clicked: Boolean = false

    /**
     * Only result code 1002 is handled; the int stored under the action key selects the event, and
     * unknown actions are ignored.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        when (resultCode) {
            1002 -> {
                when (resultData?.getInt("Adrop_Interstitial_Action")) {
                    // Impression
                    2000 -> {
                        // Without a validated ad id, the impression is neither reported to the
                        // server nor passed to the listener.
                        val reqId = this.requestAd?.id
                        if (reqId != null) {
                            AdropInternal.instance.backgroundThreadExecutor.launch {
                                AdropInternal.instance.api.reportMetric(
                                    AdropMetricCode.AD_IMPR,
                                    reqId,
                                    this.unitId
                                )
                            }

                            this.postMetric(AdropMetricCode.AD_IMPR, null)
                        }
                    }

                    // Click with landing url
                    2001 -> {
                        val landingUrl =
                            resultData?.getString("Adrop_Interstitial_Open_Url") ?: ""
                        val reqId = this.requestAd?.id
                        if (reqId != null) {
                            contextRef.get()?.let {
                                // A browser target of 0 or a missing one opens the URL with an
                                // ACTION_VIEW intent; NEW_TASK lets the context start it even when
                                // it is not an activity.
                                val useDefaultBrowser = (this.requestAd?.browserTarget
                                    ?: 0) == 0
                                if (useDefaultBrowser) {
                                    try {
                                        val intent = Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(landingUrl)
                                        )
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        it.startActivity(intent)
                                    } catch (_: Exception) {
                                        // If the intent cannot be started, for example because no
                                        // activity handles the URL, the link falls back to
                                        // UrlUtils.
                                        UrlUtils.openUrl(it, landingUrl)
                                    }
                                } else {
                                    UrlUtils.openUrl(it, landingUrl)
                                }
                            }

                            // clicked becomes true only after the background report returns true,
                            // so a click that comes before that is reported and dispatched again.
                            if (!this.clicked) {
                                val current = AdropInternal.instance
                                current.backgroundThreadExecutor.launch {
                                    this.clicked = current.api.reportMetric(
                                        AdropMetricCode.AD_CLICK,
                                        reqId,
                                        this.unitId
                                    )
                                }

                                this.postMetric(AdropMetricCode.AD_CLICK, null)
                            }
                        }
                    }

                    // Close
                    2002 -> {
                        this.postMetric(AdropMetricCode.CLOSE, null)
                    }

                    // Open
                    2003 -> {
                        this.postMetric(AdropMetricCode.OPEN, null)
                    }

                    // Failed to open
                    2004 -> {
                        this.postMetric(AdropMetricCode.OPEN_INVALID, null)
                    }
                }
            }
        }
    }

    /// Dispatch to listener
    private fun postMetric(metricCode: AdropMetricCode, errorCode: AdropErrorCode?) {
        // Listener callbacks always run on the UI executor, whichever thread produced the event,
        // here the main looper or the background executor.
        AdropInternal.instance.uiThreadExecutor.execute {
            dispatchMetric(metricCode, this, errorCode)
        }
    }

    /// Try show interstitial to user
    internal fun showAd(activity: Activity) {
        // The activity receives this object as its result receiver along with the creative and ad
        // id; both of those are null if no valid ad has loaded.
        val intent = Intent(activity, AdropInterstitialAdActivity::class.java)
        intent
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("interstitial_result_receiver", this)
            .putExtra("interstitial_web_data", this.requestAd?.creative)
            .putExtra("interstitial_unit_id", this.unitId)
            .putExtra("interstitial_tx_id", this.requestAd?.id)
        activity.startActivity(intent)
    }

    /// Request ad and prepare its web view
    internal fun load() {
        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.launch {
            val response = internal.api.requestAd(this.unitId, "")

            if (response.errorCode != null) {
                // On a request error, no web view is built; loading is cleared and INVALID carries
                // the server's error code.
                this.loading = false
                /// Metric INVALID
                this.postMetric(AdropMetricCode.INVALID, response.errorCode)
                return@launch
            }

            // The GraphQL response data is cast to the RequestAd query's data type; a missing
            // response yields a null requestAd, which showWebView then reports as invalid.
            @Suppress("UNCHECKED_CAST")
            val requestAd = (response.response?.data as RequestAdQuery.Data?)?.requestAd
            val context = this.contextRef.get()

            // If the context is already gone, nothing is posted, and neither loading nor any
            // listener is touched.
            if (context != null) {
                internal.uiThreadExecutor.execute {
                    showWebView(requestAd, context, this)
                }
            }
        }
    }

    /// Metric TRY
    internal fun tryAd() {
        val internal = AdropInternal.instance
        internal.backgroundThreadExecutor.launch {
            // AD_TRY is reported with the literal string in the request-id position, because it is
            // sent before any ad id exists.
            internal.api.reportMetric(AdropMetricCode.AD_TRY, "AD_TRY", this.unitId)
        }
    }
}
