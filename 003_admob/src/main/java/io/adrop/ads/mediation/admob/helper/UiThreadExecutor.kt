/*
 * Schedules work on the main looper through a single Handler: run now, post, post with a delay, or
 * cancel. Every one of these calls is wrapped in runSafely, so exceptions and errors are logged
 * instead of thrown.
 */
package io.adrop.ads.mediation.admob.helper

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Executor

class UiThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    fun executeAsync(command: Runnable) = runSafely {
        handler.post(command)
    }

    fun executeAsync(command: Runnable, delayMillis: Long) = runSafely {
        handler.postDelayed(command, delayMillis)
    }

    fun cancel(command: Runnable) = runSafely {
        handler.removeCallbacks(command)
    }

    override fun execute(command: Runnable) = runSafely {
        // On the main thread the command runs synchronously, so its failures are caught here. From
        // any other thread it is only posted, and it runs later outside runSafely.
        if (handler.looper.isCurrentThread) {
            command.run()
        } else {
            executeAsync(command)
        }
    }

    companion object {
        fun runSafely(function: () -> Unit) {
            try {
                function()
            } catch (exception: Exception) {
                Log.e("Adrop", "uiThreadExecutor exception, $exception");
            } catch (error: Error) {
                Log.e("Adrop", "uiThreadExecutor error, $error");
            }
        }
    }
}
