/*
 * Precision levels of an ad value, built from an int code through the companion's from.
 */
package io.adrop.ads.model

enum class AdropAdValuePrecision {
    UNKNOWN,
    ESTIMATED,
    PUBLISHER_PROVIDED,
    PRECISE;

    companion object {
        /**
         * Codes 1 to 3 map to ESTIMATED, PUBLISHER_PROVIDED and PRECISE; any other code, such as 0
         * or 5, gives UNKNOWN.
         */
        fun from(value: Int): AdropAdValuePrecision {
            return when (value) {
                1 -> ESTIMATED
                2 -> PUBLISHER_PROVIDED
                3 -> PRECISE
                else -> UNKNOWN
            }
        }
    }
}
