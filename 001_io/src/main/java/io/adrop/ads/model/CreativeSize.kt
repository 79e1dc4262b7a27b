/*
 * Holds a creative's width and height as two doubles, with no unit attached.
 */
package io.adrop.ads.model

data class CreativeSize(
        val width: Double,
        val height: Double,
)
