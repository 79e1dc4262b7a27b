/*
 * Two origin values for a quest banner: HOME and MY_PAGE.
 */
package io.adrop.ads.model

enum class AdropQuestBannerFrom {
    HOME,
    MY_PAGE,
}
