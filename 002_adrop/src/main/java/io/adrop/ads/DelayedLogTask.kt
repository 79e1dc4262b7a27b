package io.adrop.ads

import kotlinx.coroutines.delay

class DelayedLogTask(private val message: String) : suspend () -> Unit {
    override suspend fun invoke() {
        // Waits three seconds, then removes the cached ad data keyed by the message.
        delay(3000)
        AdropSdk.getInstance().executor.execute { sendLog(message) }
    }

    companion object {
        fun sendLog(message: String) {
            AdCache.removeAdData(message)
        }
    }
}
