/*
 * Sends GraphQL operations to three paths under ApiEndpoints.apiUrl, each through its own Apollo
 * client, with all three sharing one OkHttp client; clientFor picks the client for an Endpoint.
 * execute adds the inventory's app key as the Authorization header and retries failures with
 * growing delays. It returns an AdropResponse holding either the response or an AdropErrorCode for
 * any Exception except coroutine cancellation, which is rethrown.
 */
package io.adrop.ads

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.okHttpClient
import io.adrop.ads.model.AdropErrorCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retry
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.TimeUnit

internal class RemoteApiClient {
    val logger = TagLogger(RemoteApiClient::class.java)
    /**
     * Wait in milliseconds before each retry; the list's size also sets the retry count, so two
     * entries mean at most three attempts.
     */
    val retryDelays: List<Long> = listOf(1000, 2000)

    private val remoteConfigClient: ApolloClient
    private val requestAdsClient: ApolloClient
    private val eventsClient: ApolloClient

    fun clientFor(endpoint: Endpoint): ApolloClient = when (endpoint) {
        Endpoint.EC2_REMOTE -> remoteConfigClient
        Endpoint.EC2_REQUEST -> requestAdsClient
        Endpoint.EC2_EVENTS -> eventsClient
    }

    init {
        val interceptor: (Interceptor.Chain) -> Response = { chain ->
            chain.proceed(chain.request().newBuilder().build())
        }

        // One pool of up to 10 idle connections, each kept for 5 minutes, serves all three
        // clients; the interceptor forwards an unchanged copy of each request.
        val httpClient: OkHttpClient = OkHttpClient.Builder()
            .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
            .addInterceptor(interceptor)
            .build()

        // Constructing the ApolloClient; the inventory is resolved before each server url is built
        AdropSdk.getInstance().inventory
        // apiUrl is read here, so each client's URL stays fixed for the client's lifetime;
        // exposing the error body lets ApolloHttpException carry the server's response body.
        remoteConfigClient = ApolloClient.Builder()
            .serverUrl("${ApiEndpoints.apiUrl}/remote-config")
            .okHttpClient(httpClient)
            .httpExposeErrorBody(true)
            .build()

        AdropSdk.getInstance().inventory
        requestAdsClient = ApolloClient.Builder()
            .serverUrl("${ApiEndpoints.apiUrl}/request-ads")
            .okHttpClient(httpClient)
            .httpExposeErrorBody(true)
            .build()

        AdropSdk.getInstance().inventory
        eventsClient = ApolloClient.Builder()
            .serverUrl("${ApiEndpoints.apiUrl}/events")
            .okHttpClient(httpClient)
            .httpExposeErrorBody(true)
            .build()
    }

    suspend fun <D : Operation.Data> execute(call: ApolloCall<D>): AdropResponse<D> {
        // Add the desired header to the call
        val callWithAuthorization = call
            .addHttpHeader(name="Authorization", value=AdropSdk.getInstance().inventory.appKey ?: "")

        try {
            var attempt = 0
            // Example: the first attempt fails and waits 1000 ms; the second fails and waits 2000
            // ms; a third failure escapes to the catches below. attempt is read before it is
            // incremented, so it indexes 0 and then 1.
            val response: ApolloResponse<D> = callWithAuthorization.toFlow()
                .retry(retries = retryDelays.size.toLong()) { _ ->
                    val delayTime = retryDelays[attempt]
                    delay(timeMillis = delayTime)
                    attempt++
                    true // return true to retry
                }.first()
            return AdropResponse(response)
        } catch (e: ApolloNetworkException) {
            return AdropResponse(AdropErrorCode.ERROR_CODE_NETWORK)
        } catch (e: ApolloHttpException) {
            // HTTP 401 maps to ACCOUNT_USAGE_LIMIT_EXCEEDED; every other status is treated as a
            // network error.
            val errorCode = if (e.statusCode == 401)
                AdropErrorCode.ERROR_CODE_ACCOUNT_USAGE_LIMIT_EXCEEDED
            else
                AdropErrorCode.ERROR_CODE_NETWORK
            return AdropResponse(errorCode)
        } catch (e: CancellationException) {
            // A cancelled caller stops here instead of going on with a network error.
            throw e
        } catch (e: Exception) {
            return AdropResponse(AdropErrorCode.ERROR_CODE_NETWORK)
        }
    }
}
