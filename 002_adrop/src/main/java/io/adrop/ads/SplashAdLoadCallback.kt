/*
 * Takes a splash load result, copies its transaction data into the splash activity, and runs
 * scheduleDisplay on the SDK executor. That step either reports the ad as invalid and lets the
 * activity proceed, or starts the dismiss timers and loads the creative image.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.Timer

internal class SplashAdLoadCallback(
    private val activity: AdropSplashAdActivity
) : Function2<TransactionRecord?, AdropErrorCode?, Unit> {
    override fun invoke(record: TransactionRecord?, errorCode: AdropErrorCode?) {
        onAdLoaded(record, errorCode)
    }

    fun onAdLoaded(record: TransactionRecord?, errorCode: AdropErrorCode?) {
        activity.txId = record?.txId ?: ""
        // The creative ID is the part after the last colon, then after the first underscore:
        // "a:b:c_d_e" gives "d_e", and a value with no underscore gives an empty string.
        activity.creativeId = record?.txId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        activity.campaignStartTime = record?.startTime?.takeIf { it > 0 }
        activity.campaignEndTime = record?.endTime?.takeIf { it > 0 }
        val imageName = record?.creative ?: ""
        // A missing record or closeTime gives 2000 ms; scheduleDisplay later clamps this value to
        // the 500 to 3000 ms range.
        val timeout = record?.closeTime ?: 2000
        AdropSdk.getInstance().executor.execute {
            scheduleDisplay(activity, imageName, timeout, errorCode)
        }
    }

    companion object {
        fun scheduleDisplay(activity: AdropSplashAdActivity, imageName: String, timeoutMs: Int, errorCode: AdropErrorCode?) {
            // With no txId, or a loader whose image file is absent, reports INVALID (NO_FILL
            // if no error) and moves on.
            if (activity.txId.isEmpty()
                || activity.adLoader.let { it != null && it.buildImageFile(imageName)?.exists() != true }
            ) {
                AdropSplashAdActivity.dispatchEventWithDefaults(activity, AdEventType.INVALID, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                activity.proceed()
                return
            }
            // After 500 ms a SplashAdTimeoutTask runs on a new Timer, which is stored on the
            // activity as resumeTimer.
            activity.txId.takeIf { it.isNotEmpty() }?.let {
                val timer = Timer()
                activity.resumeTimer = timer
                timer.schedule(SplashAdTimeoutTask(activity, it), 500)
            }
            activity.timeoutTimer?.let {
                // A positive timeoutMs wins; otherwise the app's adrop_splash_ad_max_timeout
                // integer resource is used, else the library's display duration. The result is
                // clamped to 500 to 3000 ms, so 5000 becomes 3000, and any exception falls back to
                // 2000 ms.
                val maxTimeoutMs = try {
                    val res = activity.resources.getIdentifier("adrop_splash_ad_max_timeout", "integer", activity.packageName)
                    var timeoutUseMs = if (timeoutMs > 0) {
                        timeoutMs
                    } else {
                        if (res > 0) {
                            activity.resources.getInteger(res)
                        } else {
                            activity.resources.getInteger(R.integer.adrop_splash_ad_display_duration)
                        }
                    }
                    if (timeoutUseMs < 500) {
                        timeoutUseMs = 500
                    } else if (timeoutUseMs > 3000) {
                        timeoutUseMs = 3000
                    }
                    timeoutUseMs
                } catch (_: Exception) {
                    // use 2s
                    2000
                }
                it.schedule(SplashAdDismissTask(activity), maxTimeoutMs.toLong())
            }
            activity.loadImage(imageName)
        }
    }
}
