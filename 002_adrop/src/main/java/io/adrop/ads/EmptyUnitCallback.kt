package io.adrop.ads

/**
 * 빈 콜백
 */
object EmptyUnitCallback : () -> Unit { override fun invoke() {} }
