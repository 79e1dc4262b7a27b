package io.adrop.ads.metrics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * WorkManager Worker for flushing pending custom properties to server
 */
class AdropMetricsFlushWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        AdropMetrics.flushPendingProperty()
        // Always success, so WorkManager does not retry, even when nothing was pending or the sync
        // was skipped.
        return Result.success()
    }
}
