/*
 * Gives the default time zone's current UTC offset in seconds, daylight saving included. For UTC+9
 * that is 32,400,000 ms / 1000 = 32400.
 */
package io.adrop.ads

import java.util.TimeZone

internal object TimeZoneOffsetProvider : () -> Int {
    override fun invoke(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1_000
}
