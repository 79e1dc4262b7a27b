/*
 * Three theme choices for ads: LIGHT, DARK or AUTO.
 */
package io.adrop.ads.model

enum class AdropTheme {
    LIGHT,
    DARK,
    AUTO
}
