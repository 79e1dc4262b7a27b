/*
 * Returns a new AsyncRunner on every call, so nothing is shared between callers.
 */
package io.adrop.ads

/**
 * AsyncRunner 팩토리
 */
internal object ScopeFactory : () -> AsyncRunner {
    override fun invoke() = AsyncRunner()
}
