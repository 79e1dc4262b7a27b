/*
 * Coalesces schedule() calls into at most one pending GuardedRunnable, posted on the executor
 * after delayMs (500 ms). Once fired is true, schedule does nothing, and cancel removes any
 * pending post.
 */
package io.adrop.ads

/** 지연 실행 디바운서. */
internal class Debouncer(
    val executor: MainThreadExecutor,
    @JvmField val onFire: () -> Boolean,
) {
    val delayMs = 500L

    @Volatile
    @JvmField
    var pending: GuardedRunnable? = null

    @Volatile
    @JvmField
    var fired: Boolean = false

    /**
     * 다음 runnable 예약.
     */
    fun schedule() {
        if (fired || pending != null) return
        val runnable = GuardedRunnable(this)
        pending = runnable
        executor.runSafely(PostDelayedRunnable(executor, runnable, delayMs))
    }

    fun cancel() {
        pending?.let { executor.runSafely(RemoveCallbackAction(executor, it)) }
        pending = null
    }
}
