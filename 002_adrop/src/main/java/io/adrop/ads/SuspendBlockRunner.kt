/*
 * Adapts a plain suspend block to a coroutine-scope receiver, ignoring the scope.
 */
package io.adrop.ads

import kotlinx.coroutines.CoroutineScope

internal class SuspendBlockRunner(private val block: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block()
    }
}
