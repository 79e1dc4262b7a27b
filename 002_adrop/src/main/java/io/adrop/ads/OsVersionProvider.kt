package io.adrop.ads

import android.os.Build

/**
 * OS 버전 무관하게 Build.VERSION.RELEASE 호출
 */
object OsVersionProvider : () -> String { override fun invoke(): String = Build.VERSION.RELEASE }
