package io.adrop.ads

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import io.adrop.ads.model.AdropErrorCode

/**
 * The public constructors set at most one of response and errorCode.
 */
data class AdropResponse<D : Operation.Data> private constructor(val response: ApolloResponse<D>?, val errorCode: AdropErrorCode?) {
    constructor(errorCode: AdropErrorCode?) : this(null, errorCode)
    constructor(response: ApolloResponse<D>) : this(response, null)
}
