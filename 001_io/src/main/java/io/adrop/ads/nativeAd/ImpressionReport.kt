/*
 * Reports an impression metric for the given ad id, tagged with the host's unit id.
 */
package io.adrop.ads.nativeAd

import io.adrop.ads.AdropInternal
import io.adrop.ads.model.AdropMetricCode

internal suspend fun reportImpression(sdk: AdropInternal, adId: String, host: AdropNativeHost) {
    sdk.api.reportMetric(AdropMetricCode.AD_IMPR, adId, AdropNativeHost.fetchUnitId(host))
}
