package io.adrop.ads.model

/**
 * valueMicros counts millionths of a currency unit, so 2_500_000 micros gives a value of 2.5.
 */
data class AdropAdValue(
    val network: String,
    val adSourceName: String?,
    val valueMicros: Long,
    val currencyCode: String,
    val precision: AdropAdValuePrecision
) {
    /**
     * Ad value in currency units, converted from micros
     */
    val value: Double
        get() = valueMicros.toDouble() / 1_000_000.0
}
