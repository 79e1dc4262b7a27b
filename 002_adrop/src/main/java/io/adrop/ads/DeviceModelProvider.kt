/*
 * Returns the device model string from Build.MODEL on every call.
 */
package io.adrop.ads

import android.os.Build

/**
 * DeviceModelProvider — 기기 모델명
 */
internal object DeviceModelProvider : () -> String {
    override fun invoke(): String = Build.MODEL
}
