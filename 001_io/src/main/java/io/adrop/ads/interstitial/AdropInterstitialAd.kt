package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import io.adrop.ads.webview.AdropWebViewManager
import java.lang.ref.WeakReference

class AdropInterstitialAd @JvmOverloads constructor(
    contextRef: WeakReference<Context>,
    unitId: String) {

    /**
     * Construct InterstitialAd with Context(Activity, Application, etc...)
     * @param context Context
     * @param unitId [String] Your AdUnit ID
     */
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    var interstitialAdListener: AdropInterstitialAdListener? = null

    internal var adUnit: AdUnit = AdUnit(unitId, AdUnitFormat.INTERSTITIAL)
    private val contextRef: WeakReference<Context>

    init {
        this.contextRef = contextRef
    }

    private var interstitialAdImpl: AdropInterstitialAdImpl? = null

    /**
     * Get [AdUnit] ID
     * @return Unit ID String
     */
    val unitId: String get() = this.adUnit.id

    /**
     * Get state for ad loaded
     */
    val isLoaded: Boolean get() = this.adropInterstitialAdImpl?.requestAd?.id?.isNotEmpty() ?: false

    internal
    /**
     * Creates the impl on first access and caches it. After destroy() nulls it, the next access
     * builds a fresh impl from contextRef, which destroy() has cleared, so that impl gets an empty
     * reference.
     */
    val adropInterstitialAdImpl: AdropInterstitialAdImpl? get() = interstitialAdImpl ?:
        AdropInterstitialAdImpl(WeakReference(contextRef.get()), unitId, WeakReference(this)).also { interstitialAdImpl = it }

    /**
     * Get creative id of the ad
     * @return creative id
     */
    fun getCreativeId() = interstitialAdImpl?.let {
        // Reads the field, not the lazy getter, so this never creates an impl. It returns ""
        // before any load or after destroy.
        StringUtils.extractSuffix(it.requestAd?.id)
    } ?: ""

    /**
     * get transaction id for the ad
     * @return transaction id
     */
    fun getTxId() = interstitialAdImpl?.let {
        it.requestAd?.id ?: ""
    } ?: ""

    /**
     * Get campaign id of the ad
     * @return campaign id
     */
    fun getCampaignId() = interstitialAdImpl?.let {
        StringUtils.getAfterColon(it.requestAd?.cpId)
    } ?: ""

    /**
     * Request an ad
     */
    fun load() {
        val interstitialAdImpl = adropInterstitialAdImpl ?: return
        // Checks run in this order: empty unit id, then an ad already held (non-empty request id),
        // then a load in flight. The first match is posted as an INVALID metric and load stops.
        when {
            interstitialAdImpl.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
            interstitialAdImpl.requestAd?.id?.isNotEmpty() == true -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            interstitialAdImpl.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }?.let { code ->
            interstitialAdImpl.postMetric(AdropMetricCode.INVALID, code)
            return
        }
        if (!AdropInternal.getInstance().enabled) {
            interstitialAdImpl.postMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        // Any exception while reading application is reported as ERROR_CODE_INITIALIZE and stops
        // the load.
        try {
            AdropInternal.getInstance().application
        } catch (e: Exception) {
            interstitialAdImpl.postMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        val internal = AdropInternal.getInstance()

        // tryAd is submitted before the inactive check, so it runs even when the load is then
        // rejected as inactive.
        internal.backgroundThreadExecutor.a(interstitialAdImpl.tryAd(internal))
        // Only production blocks inactive configs, and only when active is exactly false. Unit ids
        // containing "PUBLIC_TEST_UNIT_ID" are exempt.
        if (Adrop.isProduction() && internal.config.active == false && interstitialAdImpl.unitId.contains("PUBLIC_TEST_UNIT_ID") == false) {
            interstitialAdImpl.postMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }
        // Set before the load is submitted, so a second load() meanwhile reports
        // ERROR_CODE_AD_LOADING.
        interstitialAdImpl.loading = true

        internal.backgroundThreadExecutor.a(interstitialAdImpl.load(internal))
        internal.config.b()
    }

    /**
     * Show Ad if requested ad is valid.
     * @param fromActivity Activity To be shown
     */
    fun show(fromActivity: Activity) {
        val interstitialAdImpl = adropInterstitialAdImpl ?: return
        // loaded is set only after a successful show, so it marks an ad already shown.
        when {
            interstitialAdImpl.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            interstitialAdImpl.loaded -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            interstitialAdImpl.requestAd?.id?.isNotEmpty() != true -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            else -> null
        }?.let { code ->
            interstitialAdImpl.postMetric(AdropMetricCode.OPEN_INVALID, code)
            return
        }
        try {
            interstitialAdImpl.showAd(fromActivity)
            // Skipped when showAd throws; that failure is posted as OPEN_INVALID with no error
            // code.
            interstitialAdImpl.loaded = true
        } catch (e: Exception) {
            interstitialAdImpl.postMetric(AdropMetricCode.OPEN_INVALID, null)
        }
    }

    /**
     * Destroy the interstitial ad instance and release its references.
     */
    fun destroy() {
        this.contextRef.clear()
        this.interstitialAdImpl?.let {
            it.contextRef.clear()
            it.parentRef.clear()
            // The web view is keyed by the transaction id, so it is scheduled for destruction
            // before the impl holding that id is dropped.
            it.requestAd?.id?.let { txId ->
                AdropWebViewManager.scheduleDestroy(txId)
            }
        }
        this.interstitialAdImpl = null
    }
}
