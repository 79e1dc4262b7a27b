package io.adrop.ads

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AdRequestContinuation(private val repository: AdService, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any {
        this.result = result
        // Sets the sign bit of label before re-entering requestAds with this continuation.
        this.label = this.label or -2147483648
        return repository.requestAds(null, null, this)
    }
}
