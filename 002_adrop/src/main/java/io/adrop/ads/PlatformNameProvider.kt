package io.adrop.ads

/**
 * 플랫폼명 상수 ("android")
 */
object PlatformNameProvider : () -> String { override fun invoke(): String = "android" }
