/*
 * Object form of () -> String, so the lookup can be passed wherever a string supplier is wanted.
 */
package io.adrop.ads

import android.os.Build

internal object ApiLevelProvider : () -> String {
    /**
     * Reports the device API level, such as "34", and not the SDK's own version.
     */
    override fun invoke(): String = Build.VERSION.SDK_INT.toString()
}
