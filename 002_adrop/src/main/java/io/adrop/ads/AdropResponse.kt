package io.adrop.ads

import com.apollographql.apollo3.api.ApolloResponse
import io.adrop.ads.model.AdropErrorCode

/**
 * The public constructors set exactly one of response and errorCode.
 */
data class AdropResponse private constructor(val response: ApolloResponse<*>?, val errorCode: AdropErrorCode?) {
    constructor(errorCode: AdropErrorCode) : this(null, errorCode)
    constructor(response: ApolloResponse<*>) : this(response, null)
}
