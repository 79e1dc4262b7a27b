package io.adrop.ads

import android.os.Build

/**
 * Build.MANUFACTURER 조회
 */
object ManufacturerProvider : () -> String { override fun invoke(): String = Build.MANUFACTURER }
