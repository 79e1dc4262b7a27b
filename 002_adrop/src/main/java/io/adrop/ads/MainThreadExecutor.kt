/*
 * Executor that wraps each command in a MainThreadRunner built with this executor and runs it at
 * once through runSafely, which logs any thrown Exception or Error instead of passing it on.
 */
package io.adrop.ads

import android.os.Handler
import java.util.concurrent.Executor

internal class MainThreadExecutor(
    val handler: Handler
) : Executor {
    val logger = TagLogger(MainThreadExecutor::class.java)

    override fun execute(command: Runnable) {
        runSafely(MainThreadRunner(this, command))
    }

    fun runSafely(fn: () -> Unit) {
        try {
            fn()
        } catch (e: java.lang.Exception) {
            logger.error("uiThreadExecutor exception, $e")
        } catch (e: java.lang.Error) {
            logger.error("uiThreadExecutor error, $e")
        }
    }
}
