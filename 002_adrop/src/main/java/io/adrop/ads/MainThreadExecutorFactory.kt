/*
 * Function object for making executors; callers who want one shared executor must keep a single
 * result themselves.
 */
package io.adrop.ads

import android.os.Handler
import android.os.Looper

/**
 * Each call creates a new Handler bound to the main looper.
 */
internal object MainThreadExecutorFactory : () -> MainThreadExecutor {
    override fun invoke(): MainThreadExecutor = MainThreadExecutor(Handler(Looper.getMainLooper()))
}
