/*
 * Schedules Runnables on the Handler's looper thread, running them inline when already on it, and
 * logs rather than throws any Exception or Error raised here.
 */
package io.adrop.ads.helper.executors

import android.os.Handler
import io.adrop.ads.logger.SimpleLogger
import java.util.concurrent.Executor

internal class UiThreadExecutor constructor(private val handler: Handler) : Executor {
    private val logger = SimpleLogger(UiThreadExecutor::class.java)

    override fun execute(command: Runnable) {

        runSafely {
            // Inline runs happen inside runSafely, so their failures are logged here, while a
            // posted command fails later on the looper, outside this catch.
            if (handler.looper.isCurrentThread) {
                command.run()
            } else {
                runSafely { handler.post(command) }
            }
        }
    }

    fun executeAsync(command: Runnable, delay: Long) {
        runSafely {
            handler.postDelayed(command, delay)
        }
    }

    /**
     * Only removes pending posts of this same Runnable instance.
     */
    fun cancel(command: Runnable) {
        runSafely {
            handler.removeCallbacks(command)
        }
    }

    private fun runSafely(function: () -> Unit) {
        try {
            function.invoke()
        } catch (e: Exception) {
            logger.log("uiThreadExecutor exception, $e")
        } catch (e: Error) {
            logger.log("uiThreadExecutor error, $e")
        }
    }
}
