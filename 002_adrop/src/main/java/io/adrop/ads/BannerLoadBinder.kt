package io.adrop.ads

import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

/**
 * 배너 로드 바인더 — 배너의 unitId / contextId 로 SDK 광고 요청을 시작하고,
 * 요청 콜백에 원래 handler 를 연결한다.
 */
internal val BannerLoadBinder: (AdropBanner, (AdropAdData?, AdropErrorCode?) -> Unit) -> Unit =
    { banner, handler ->
        val unitId = banner.unitId
        val ctxId = banner.contextId
        AdropSdk.getInstance().loadAd(unitId, ctxId, BannerLoadCallback(handler, banner, unitId))
    }
