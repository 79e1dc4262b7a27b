package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import io.adrop.ads.Adrop
import io.adrop.ads.AdropSdk
import io.adrop.ads.AdDataErrorCallback
import io.adrop.ads.AdDataFailureCallback
import io.adrop.ads.AdropBackfillBridge
import io.adrop.ads.InterstitialAdResultReceiver
import io.adrop.ads.SharedServices
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.AdUnit
import io.adrop.ads.model.AdUnitFormat
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.AdEventType
import io.adrop.ads.model.AdropPaidEventListener
import io.adrop.ads.WebViewRegistry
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
    var closeListener: AdropInterstitialAdCloseListener? = null
    var paidEventListener: AdropPaidEventListener<AdropInterstitialAd>? = null

    internal var adUnit: AdUnit = AdUnit(unitId, AdUnitFormat.INTERSTITIAL)
    private val contextRef: WeakReference<Context>

    init {
        this.contextRef = contextRef
    }

    private var interstitialAdImpl: InterstitialAdResultReceiver? = null

    /**
     * Get [AdUnit] ID
     * @return Unit ID String
     */
    val unitId: String get() = this.adUnit.id

    /**
     * Get state for ad loaded
     */
    val isLoaded: Boolean get() = this.adropInterstitialAdImpl?.canShow() ?: false

    /**
     * Whether the loaded ad was filled by a backfill source
     */
    val isBackfilled: Boolean get() = this.interstitialAdImpl?.isBackfill ?: false

    /**
     * Creates the impl on first access and caches it. After destroy() nulls it, the next access
     * builds a fresh impl from contextRef, which destroy() has cleared, so that impl gets an empty
     * reference.
     */
    internal val adropInterstitialAdImpl: InterstitialAdResultReceiver? get() = interstitialAdImpl ?:
        InterstitialAdResultReceiver(contextRef.get(), unitId, this).also { interstitialAdImpl = it }

    /**
     * Get creative id of the ad
     * @return creative id
     */
    fun getCreativeId() = interstitialAdImpl?.let {
        // Reads the field, not the lazy getter, so this never creates an impl. It returns ""
        // before any load or after destroy.
        StringUtils.extractSuffix(it.adData?.id)
    } ?: ""

    /**
     * get transaction id for the ad
     * @return transaction id
     */
    fun getTxId() = interstitialAdImpl?.let {
        it.adData?.id ?: ""
    } ?: ""

    /**
     * Get campaign id of the ad
     * @return campaign id
     */
    fun getCampaignId() = interstitialAdImpl?.let {
        StringUtils.getAfterColon(it.adData?.cpId)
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
            interstitialAdImpl.adData?.id?.isNotEmpty() == true -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            interstitialAdImpl.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }?.let { code ->
            interstitialAdImpl.dispatchEvent(AdEventType.INVALID, code)
            return
        }
        // A registered backfill loader takes the request over, and the checks below are skipped.
        SharedServices.interstitialBackfillLoader?.let { backfillLoader ->
            interstitialAdImpl.loading = true
            backfillLoader(this, AdDataFailureCallback(interstitialAdImpl))
            AdropSdk.getInstance().inventory.refreshIfDue()
            return
        }
        if (!AdropSdk.getInstance().enabled) {
            interstitialAdImpl.dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        // Any exception while reading the context is reported as ERROR_CODE_INITIALIZE and stops
        // the load.
        try {
            AdropSdk.getInstance().getContext()
        } catch (e: Exception) {
            interstitialAdImpl.dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        val sdk = AdropSdk.getInstance()

        // Only production blocks inactive configs, and only when active is exactly false. Unit ids
        // containing "PUBLIC_TEST_UNIT_ID" are exempt.
        if (Adrop.isProduction && !sdk.inventory.isEnabled() && interstitialAdImpl.unitId.contains("PUBLIC_TEST_UNIT_ID") == false) {
            interstitialAdImpl.dispatchEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }
        // Set before the load is submitted, so a second load() meanwhile reports
        // ERROR_CODE_AD_LOADING.
        interstitialAdImpl.loading = true

        sdk.loadAd(unitId, "", AdDataErrorCallback(interstitialAdImpl))
        sdk.inventory.refreshIfDue()
    }

    /**
     * Show Ad if requested ad is valid.
     * @param fromActivity Activity To be shown
     */
    fun show(fromActivity: Activity) {
        val interstitialAdImpl = adropInterstitialAdImpl ?: return
        // shown is set only after a successful show.
        when {
            interstitialAdImpl.loading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            interstitialAdImpl.shown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            !interstitialAdImpl.canShow() -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            else -> null
        }?.let { code ->
            interstitialAdImpl.dispatchEvent(AdEventType.OPEN_INVALID, code)
            return
        }
        try {
            if (interstitialAdImpl.isBackfill) {
                // A backfilled ad is shown by the handler its loader left; without one the show fails.
                val showHandler = AdropBackfillBridge.getInterstitialShowHandler(this)
                    ?: return interstitialAdImpl.dispatchEvent(AdEventType.OPEN_INVALID, null)
                showHandler(fromActivity)
            } else {
                interstitialAdImpl.openActivity(fromActivity)
            }
            // Skipped when openActivity throws; that failure is posted as OPEN_INVALID with no error
            // code.
            interstitialAdImpl.shown = true
        } catch (e: Exception) {
            interstitialAdImpl.dispatchEvent(AdEventType.OPEN_INVALID, null)
        }
    }

    /**
     * Destroy the interstitial ad instance and release its references.
     */
    fun destroy() {
        AdropBackfillBridge.clearInterstitialShowHandler(this)
        this.contextRef.clear()
        this.interstitialAdImpl?.let {
            it.contextRef.clear()
            it.adRef.clear()
            // The web view is keyed by the transaction id, so it is scheduled for destruction
            // before the impl holding that id is dropped.
            // While the ad is showing, the release waits until it closes.
            if (it.opened) it.pendingDestroy = true else it.adData?.id?.let { txId ->
                WebViewRegistry.scheduleRelease(txId)
            }
        }
        this.interstitialAdImpl = null
    }
}
