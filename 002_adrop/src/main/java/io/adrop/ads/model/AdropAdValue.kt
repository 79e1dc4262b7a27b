/*
 * Immutable record of an ad's paid value in micros, with a decimal view and a short readable
 * toString.
 */
package io.adrop.ads.model

data class AdropAdValue(
    val network: String,
    val adSourceName: String?,
    val valueMicros: Long,
    val currencyCode: String,
    val precision: AdropAdValuePrecision,
    val externalUid: String?,
) {
    /**
     * Divides by one million, so 2_500_000 micros gives 2.5.
     */
    val value: Double get() = valueMicros / 1_000_000.0

    override fun toString(): String {
        val source = adSourceName?.let { "/$it" } ?: ""
        return "AdropAdValue($value $currencyCode, $precision, $network$source)"
    }
}
