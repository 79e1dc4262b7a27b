/*
 * Resumes sendUserEvent. It stores the incoming result, sets the sign bit of label, and re-enters
 * sendUserEvent with nulls and itself as the continuation.
 */
package io.adrop.ads

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ConfigFetchContinuation(private val repository: AdService, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any {
        this.result = result
        this.label = this.label or -2147483648
        return repository.sendUserEvent(null, null, null, this)
    }
}
