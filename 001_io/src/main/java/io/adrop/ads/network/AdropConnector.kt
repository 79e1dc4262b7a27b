/*
 * Builds one Apollo GraphQL client per backend endpoint and runs calls through them, adding an
 * Authorization header, retrying failures with exponential backoff, and turning the outcome into
 * an AdropResponse. Callers pick a client with getClient, build a call on it, then pass that call
 * to execute. All four clients are created when the connector is constructed, and each initializer
 * reads AdropInternal.instance.config, so the SDK singleton must be usable by then. execute never
 * throws for request failures: failures come back as a null response with an AdropErrorCode
 * instead.
 */
package io.adrop.ads.network

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.okHttpClient
import io.adrop.ads.AdropInternal
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.Endpoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retry
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class AdropConnector {

    private val logger = SimpleLogger(AdropConnector::class.java)
    /**
     * With 3 retries and a 1000 ms start delay doubled by backoffFactor, a call that keeps failing
     * runs four times, waiting 1000, 2000 and 4000 ms between attempts.
     */
    private val maxRetries = 3L
    private val retryDelay = 1000L
    private val backoffFactor = 2.0

    private fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
            .newBuilder()
            .build()
        return chain.proceed(request)
    }

    /**
     * This must stay declared above the client fields: property initializers run in declaration
     * order, and createClient reads this value.
     */
    private val interceptor = Interceptor { chain -> intercept(chain) }

    private val graphqlClient: ApolloClient =
        AdropInternal.instance.config.let { createClient("https://api.ad-platform.example/graphql") }
    private val remoteConfigClient: ApolloClient =
        AdropInternal.instance.config.let { createClient("https://api-v2.ad-platform.example/remote-config") }
    private val requestAdsClient: ApolloClient =
        AdropInternal.instance.config.let { createClient("https://api-v2.ad-platform.example/request-ads") }
    private val eventsClient: ApolloClient =
        AdropInternal.instance.config.let { createClient("https://api-v2.ad-platform.example/events") }
    /**
     * Each client gets its own OkHttpClient, but all of them share the same interceptor; exposing
     * the error body lets an ApolloHttpException carry the server's reply.
     */
    private fun createClient(serverUrl: String): ApolloClient =
        ApolloClient
            .Builder()
            .serverUrl(serverUrl)
            .okHttpClient(
                OkHttpClient
                    .Builder()
                    .addInterceptor(interceptor)
                    .build(),
            )
            .httpExposeErrorBody(true)
            .build()

    fun getClient(endpoint: Endpoint): ApolloClient =
        when (endpoint) {
            Endpoint.GraphQL -> graphqlClient
            Endpoint.RemoteConfig -> remoteConfigClient
            Endpoint.RequestAds -> requestAdsClient
            Endpoint.Events -> eventsClient
        }

    suspend fun <D : Operation.Data> execute(call: ApolloCall<D>): AdropResponse<D> {
        val contextCall =
            call
                .addHttpHeader(
                    "Authorization",
                    AdropInternal.instance.config.accessToken ?: "",
                )

        // This is local, so every execute call restarts its backoff at retryDelay.
        var currentDelay = retryDelay

        return try {
            val response =
                contextCall
                    .toFlow()
                    .retry(maxRetries) { cause ->
                        if (cause is ApolloHttpException && cause.statusCode == 401) {
                            return@retry false // don't retry unauthorized
                        }
                        // The wait happens inside the retry predicate, so it always comes before
                        // the next attempt; the delay is then doubled for the following one.
                        delay(currentDelay)
                        logger.log("retrying request in ${currentDelay}ms.")
                        currentDelay = (currentDelay * backoffFactor).toLong()
                        return@retry true
                    }.first()

            // toFlow().first() takes only the first emitted response.
            AdropResponse(response = response, errorCode = null)
        } catch (e: ApolloNetworkException) {
            AdropResponse(response = null, errorCode = AdropErrorCode.ERROR_CODE_NETWORK)
        } catch (e: ApolloHttpException) {
            // A 401 reaches this branch directly because the predicate refuses to retry it. Once
            // retries run out, the last exception is rethrown and lands in the matching catch.
            val errorCode =
                if (e.statusCode == 401) {
                    AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED
                } else {
                    AdropErrorCode.ERROR_CODE_NETWORK
                }
            AdropResponse(response = null, errorCode = errorCode)
        } catch (e: Exception) {
            AdropResponse(response = null, errorCode = AdropErrorCode.ERROR_CODE_NETWORK)
        }
    }
}
