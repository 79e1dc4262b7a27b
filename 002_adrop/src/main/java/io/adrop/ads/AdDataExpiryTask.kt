/*
 * Clears one unit's AdCache entry after a delay, doing the removal on the SDK's executor.
 * Cancelling the coroutine during the delay leaves the data in place.
 */
package io.adrop.ads

import kotlinx.coroutines.delay

class AdDataExpiryTask(private val unitId: String) : suspend () -> Unit {
    override suspend fun invoke() {
        // Waits three seconds, then removes the cached ad data of the unit.
        delay(3000)
        AdropSdk.getInstance().executor.execute { removeAdData(unitId) }
    }

    companion object {
        fun removeAdData(unitId: String) {
            AdCache.removeAdData(unitId)
        }
    }
}
