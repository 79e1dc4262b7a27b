/*
 * Pairs ad data with a show callback that takes an Activity and a reward callback receiving type
 * and amount.
 */
package io.adrop.ads.backfill

import android.app.Activity
import io.adrop.ads.model.AdropAdData

data class BackfillRewardedAdResult(
    val adData: AdropAdData,
    val showHandler: (Activity, (rewardType: Int, rewardAmount: Int) -> Unit) -> Unit
)
