/*
 * A one-shot task run by the banner's impression timer. It reports an impression at most once per
 * ad id per host and then clears the banner's timer.
 */
package io.adrop.ads.banner

import io.adrop.ads.AdropInternal
import io.adrop.ads.model.AdropMetricCode
import java.util.TimerTask

internal class ImpressionTimerTask(val banner: AdropQuestBanner) : TimerTask() {
    override fun run() {
        val host = banner.questHost
        val ad = host?.ad
        val adId = ad?.id
        // If the host, ad or ad id is missing, the timer is stopped and nothing is reported.
        if (host == null || ad == null || adId == null) {
            banner.stopImpressionTimer()

            return
        }

        // Marking the id first means that if the same ad is shown again later, no second
        // impression is sent.
        if (host.impressedIds[adId] != true) {
            host.impressedIds[adId] = true
            AdropInternal.getInstance().run {
                backgroundThreadExecutor.launch {
                    host.impression(this, adId)
                }
                host.postMetric(AdropMetricCode.AD_IMPR, null)
            }
        }

        banner.stopImpressionTimer()
    }
}
