package io.adrop.ads

import java.util.Locale

/**
 * DefaultLocaleProvider — 현재 기기 Locale
 */
internal object DefaultLocaleProvider : () -> Locale {
    /**
     * Read on each call, so a changed default locale is picked up.
     */
    override fun invoke(): Locale = Locale.getDefault()
}
