package io.adrop.ads

import io.adrop.ads.model.AdUnitFormat

/**
 * 광고 유닛
 *
 * @property id 광고 단위 ID
 * @property format 광고 포맷
 */
internal data class AdUnit(val id: String, val format: AdUnitFormat)
