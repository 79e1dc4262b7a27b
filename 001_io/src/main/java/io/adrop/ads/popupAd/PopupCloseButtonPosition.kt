package io.adrop.ads.popupAd

/**
 * Entries travel through parcels as ordinals, so reordering them changes what stored values decode
 * to.
 */
enum class PopupCloseButtonPosition {
    INSIDE_BOTTOM,
    INSIDE_TOP_RIGHT,
    OUTSIDE_TOP_RIGHT,
    OUTSIDE_BOTTOM_RIGHT;

    companion object{
        // Unknown or missing ordinals fall back to INSIDE_BOTTOM
        fun fromOrdinal(ordinal: Int?) = values().getOrNull(ordinal ?: 0) ?: INSIDE_BOTTOM
    }
}
