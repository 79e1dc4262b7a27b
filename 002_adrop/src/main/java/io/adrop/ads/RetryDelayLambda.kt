package io.adrop.ads

import com.apollographql.apollo3.exception.ApolloHttpException
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

internal class RetryDelayLambda(
    private val attempt: Ref.IntRef,
    private val client: RemoteApiClient
) {
    /**
     * Returns false on HTTP 401 or when retryDelays runs out. With two delays and attempt
     * starting at 0, the third failure stops retrying.
     */
    suspend operator fun invoke(throwable: Throwable): Boolean {
        if ((throwable as? ApolloHttpException)?.statusCode == 401) return false
        if (attempt.element >= client.retryDelays.size) return false
        val delayMs = client.retryDelays[attempt.element]
        client.logger.info("retrying request in ${delayMs}ms.")
        delay(delayMs)
        attempt.element++
        return true
    }
}
