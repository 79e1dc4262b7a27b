/*
 * Two layout choices for a quest banner: FEED or COVER.
 */
package io.adrop.ads.model

enum class AdropQuestBannerFormat {
    FEED,
    COVER,
}
