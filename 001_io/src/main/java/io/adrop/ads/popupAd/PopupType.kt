package io.adrop.ads.popupAd

/**
 * Entries travel through parcels as ordinals, so reordering them changes what stored values decode
 * to.
 */
enum class PopupType{
    POPUP_BOTTOM,
    POPUP_CENTER;

    companion object{
        // Unknown or missing ordinals fall back to POPUP_BOTTOM
        fun fromOrdinal(ordinal: Int?) = values().getOrNull(ordinal ?: 0) ?: POPUP_BOTTOM
    }
}
