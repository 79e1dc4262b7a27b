/*
 * Deprecated banner subclass that only stores quest settings. The channel-and-format constructor
 * passes a null unit id to AdropBanner and records both values. The unit-id constructor delegates
 * to AdropBanner and keeps the defaults FEED, HOME and an empty channel. from is the one mutable
 * setting, and isInAppBrowser is always false.
 */
package io.adrop.ads.banner

import android.content.Context
import io.adrop.ads.model.AdropQuestBannerFormat
import io.adrop.ads.model.AdropQuestBannerFrom

@Deprecated(level = DeprecationLevel.WARNING, message = "This class is no longer supported")
class AdropQuestBanner : AdropBanner {
    private var questFormat = AdropQuestBannerFormat.FEED
    private var questChannel = ""
    private var questFrom = AdropQuestBannerFrom.HOME

    constructor(
        context: Context,
        channel: String,
        format: AdropQuestBannerFormat,
    ) : super(context, null) {
        this.questFormat = format
        this.questChannel = channel
    }

    constructor(
        context: Context,
        unitId: String,
        contextId: String? = null,
    ) : super(context, unitId, contextId)

    val format: AdropQuestBannerFormat get() = questFormat
    val channel: String get() = questChannel

    var from: AdropQuestBannerFrom
        get() = questFrom
        set(value) { questFrom = value }

    val isInAppBrowser: Boolean
        get() = false
}
