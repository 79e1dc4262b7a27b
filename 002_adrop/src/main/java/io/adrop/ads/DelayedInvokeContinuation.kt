/*
 * Runs the property reset job after a one-second delay.
 */
package io.adrop.ads

import kotlinx.coroutines.delay

internal class DelayedInvokeContinuation(private val action: ResetPropertyJob) {
    suspend operator fun invoke() {
        delay(1000)
        action()
    }
}
