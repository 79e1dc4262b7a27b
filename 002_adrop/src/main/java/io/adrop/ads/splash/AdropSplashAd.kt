/*
 * Represents one splash ad session. Constructing it registers lifecycle callbacks on the
 * Application and passes them the optional shouldSkip predicate; destroy() unregisters them and
 * drops its references. Events arrive through notifyEvent, which posts dispatchEvent to the SDK
 * executor. dispatchEvent maps each event type to a listener callback, and on CLOSE it also marks
 * the ad as closed. The campaign times and close() go through the attached AdropSplashAdActivity,
 * so they return null or do nothing while no activity is attached.
 */
package io.adrop.ads.splash

import android.app.Application
import io.adrop.ads.AdEventType
import io.adrop.ads.AdropSdk
import io.adrop.ads.SplashAdLifecycleCallbacks
import io.adrop.ads.model.AdropErrorCode

class AdropSplashAd(
  application: Application,
  shouldSkip: ((AdropSplashAd) -> Boolean)? = null,
) {
  companion object {
    /**
     * An INVALID event without a code is reported as no-fill, and a CLOSE event without an
     * impressed flag is reported as false. Any other event type is ignored.
     */
    internal fun dispatchEvent(
      type: AdEventType,
      ad: AdropSplashAd,
      code: AdropErrorCode?,
      impressed: Boolean?
    ) {
      when (type) {
        AdEventType.VALID -> {
          ad.splashAdListener?.onAdReceived(ad)
        }
        AdEventType.INVALID -> {
          ad.splashAdListener?.onAdFailedToReceive(ad, code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
        }
        AdEventType.CLOSE -> {
          // isClosed is set before the listener runs, so a listener that reads it during onAdClose
          // already sees true.
          ad.isClosed = true
          ad.splashAdListener?.onAdClose(ad, impressed ?: false)
        }
        AdEventType.AD_IMPR -> {
          ad.splashAdListener?.onAdImpression(ad)
        }
        else -> {}
      }
    }
  }

  private var application: Application? = application

  var isDestroyed: Boolean = false
    private set
  internal var activity: AdropSplashAdActivity? = null

  /**
   * Splash ad event callback.
   */
  var splashAdListener: AdropSplashAdListener? = null

  var unitId: String = ""
    internal set
  var creativeId: String = ""
    internal set
  var isClosed: Boolean = false
    private set

  /**
   * Property initializers run in declaration order, so this object exists before the init block
   * registers it.
   */
  private val lifecycleCallbacks = SplashAdLifecycleCallbacks(this, shouldSkip)

  init {
    application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
  }

  fun getCampaignStartTime(): Long? {
    return activity?.campaignStartTime
  }

  fun getCampaignEndTime(): Long? {
    return activity?.campaignEndTime
  }

  fun close() {
    activity?.proceed()
  }

  /**
   * A second call returns early. Afterwards the listener is null, so events that are still posted
   * reach no callback.
   */
  fun destroy() {
    if (isDestroyed) {
      return
    }
    isDestroyed = true

    application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    application = null

    activity = null
    splashAdListener = null
  }

  internal fun notifyEvent(
    type: AdEventType,
    code: AdropErrorCode?,
    impressed: Boolean?
  ) {
    // Listener callbacks are posted through the SDK's main-thread executor rather than run on the caller's
    // thread.
    AdropSdk.getInstance().executor.execute {
      dispatchEvent(type, this, code, impressed)
    }
  }
}
