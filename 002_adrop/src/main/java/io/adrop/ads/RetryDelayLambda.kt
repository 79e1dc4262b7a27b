package io.adrop.ads

import com.apollographql.apollo3.exception.ApolloHttpException
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal class RetryDelayLambda(
    private val attempt: Ref.IntRef,
    private val presenter: RemoteApiClient
) {
    /**
     * Returns false on HTTP 401 or when retryDelays runs out. With three delays and attempt
     * starting at 0, the fourth failure stops retrying.
     */
    suspend operator fun invoke(throwable: Throwable): Boolean {
        if ((throwable as? ApolloHttpException)?.statusCode == 401) return false
        if (attempt.element >= presenter.retryDelays.size) return false
        val delayMs = presenter.retryDelays[attempt.element]
        presenter.logger.info("retrying request in ${delayMs}ms.")
        delay(delayMs)
        attempt.element++
        return true
    }
}
