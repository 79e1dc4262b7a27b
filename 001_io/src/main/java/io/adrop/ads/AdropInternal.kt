/*
 * Holds one process-wide hub that lazily builds the shared executors, config, API client and
 * visibility tracker on first use. requestAd runs the API call on the background executor and
 * flattens the GraphQL result into AdropAdData for its callback. The companion also decides
 * whether ads are active for the device's country.
 */
package io.adrop.ads

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.adrop.adrop_ads.graphql.RequestAdQuery
import io.adrop.ads.core.AdropConfig
import io.adrop.ads.helper.Device
import io.adrop.ads.helper.VisibilityTracker
import io.adrop.ads.helper.executors.BackgroundThreadExecutor
import io.adrop.ads.helper.executors.UiThreadExecutor
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.network.AdropApi
import java.util.Locale

/**
 * Single process-wide instance. Assign application before touching config, or the lateinit read
 * throws.
 */
class AdropInternal private constructor() {
    lateinit var application: Application

    val uiThreadExecutor: UiThreadExecutor by lazy {
        UiThreadExecutor(Handler(Looper.getMainLooper()))
    }

    val backgroundThreadExecutor: BackgroundThreadExecutor by lazy {
        BackgroundThreadExecutor()
    }

    val config: AdropConfig by lazy {
        AdropConfig(application)
    }

    val api: AdropApi by lazy {
        AdropApi()
    }

    val visibilityTracker: VisibilityTracker by lazy {
        VisibilityTracker(uiThreadExecutor)
    }

    var enabled = true

    /**
     * The callback runs on the background executor, not the UI thread. It gets null data when the
     * response, its data or requestAd is missing, together with whatever errorCode the API
     * returned.
     */
    fun requestAd(unitId: String, contextId: String, callback: (AdropAdData?, String?) -> Unit) {
        backgroundThreadExecutor.execute {
            val apiResponse = api.requestAd(unitId, contextId)
            // The cast to the nullable type lets missing data fall through to a null ad instead of
            // throwing.
            val responseData = (apiResponse.response?.data as RequestAdQuery.Data?)

            callback(
                responseData?.requestAd?.let {
                    // Width and height both come from the optional creativeSize, so both are null
                    // when it is absent.
                    val size = it.creativeSize

                    AdropAdData(
                        it.id,
                        it.asset,
                        it.creative,
                        it.cpId,
                        size?.w,
                        size?.h,
                        it.destinationURL,
                        it.action,
                        it.format,
                        it.advertiser,
                        it.body,
                        it.headline,
                        it.callToAction,
                        it.icon,
                        it.cover,
                        it.browserTarget,
                        it.advertiserURL,
                        it.accountTag,
                        it.creativeTag,
                        it.extra?.mapNotNull {
                            // Null entries are dropped, and a missing id or text becomes an empty
                            // string; when ids repeat, toMap keeps the last entry's text.
                            if (it == null) null else Pair<String, String>(it.id ?: "", it.text ?: "")
                        }?.toMap(),
                        it.profile?.displayName,
                        it.profile?.displayLogo,
                        it.profile?.link,
                    )
                },
                apiResponse.errorCode
            )
        }
    }

    internal object Loaders {
        var bannerLoader: Function2<*, *, *>? = null
        var nativeAdLoader: Function2<*, *, *>? = null
    }

    companion object {
        @Volatile
        private var instance: AdropInternal? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside synchronized stops two threads from each building one.
         */
        fun getInstance(): AdropInternal {
            return instance ?: synchronized(this) {
                instance ?: AdropInternal().also {
                    instance = it
                }
            }
        }

        internal fun isActiveInCountry(activeCountries: Array<String>): Boolean {
            // An empty list means no restriction, so ads stay active in every country.
            if (activeCountries.isEmpty()) {
                return true
            }

            var currentCountry = ""
            // If reading the locale throws, currentCountry keeps its initial value and the check
            // goes on.
            try {
                currentCountry = Device.locale.country
            } catch (e: Exception) {
            }

            // Only the configured codes are uppercased and the device country is compared as
            // returned, so "kr" in the list matches a device reporting "KR".
            val normalizedCountries = activeCountries.map { it.uppercase() }
            val isActive = normalizedCountries.contains(currentCountry)

            if (!isActive) {
                val logger = SimpleLogger(AdropInternal::class.java)
                val message = "Adrop deactivated. currentCountry: ${currentCountry}"
                // The warning is logged only outside production; the result is returned either
                // way.
                if (!Adrop.isProduction()) {
                    Log.w("Adrop::" + logger.klass.simpleName, message)
                }
            }

            return isActive
        }
    }
}
