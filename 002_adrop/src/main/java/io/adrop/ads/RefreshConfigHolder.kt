/*
 * @Volatile makes a handler set on one thread visible to readers on any other thread without
 * locking.
 */
package io.adrop.ads

/**
 * Holds the handler that receives the remote config's `refresh` (enabled, interval, maxCount);
 * the backfill add-on sets it through [AdropBackfillBridge.setRefreshConfigHandler].
 */
internal object RefreshConfigHolder {
    @Volatile
    var listener: ((Boolean?, Int?, Int?) -> Unit)? = null
}
