/*
 * Wraps a callback so that it runs, with null record and null error, only while the loader has not
 * loaded.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropErrorCode

/**
 * 조건부 실행 콜백 (guard.loaded == false일 때만)
 */
internal class ConditionalRunnable(
    private val guard: SplashAdLoader,
    private val action: (TransactionRecord?, AdropErrorCode?) -> Unit
) : () -> Unit {
    override fun invoke() { if (!guard.loaded) action(null, null) }
}
