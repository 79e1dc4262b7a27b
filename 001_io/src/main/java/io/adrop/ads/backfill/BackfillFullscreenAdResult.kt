/*
 * Pairs ad data with a callback that shows the ad on a given Activity.
 */
package io.adrop.ads.backfill

import android.app.Activity
import io.adrop.ads.model.AdropAdData

data class BackfillFullscreenAdResult(
    val adData: AdropAdData,
    val showHandler: (Activity) -> Unit
)
