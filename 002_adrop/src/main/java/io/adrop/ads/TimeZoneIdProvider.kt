/*
 * Returns the ID of the default time zone, read afresh at each call.
 */
package io.adrop.ads

import java.util.TimeZone

internal object TimeZoneIdProvider : () -> String {
    override fun invoke(): String = TimeZone.getDefault().id
}
