/*
 * Lists the ad events. Since the server receives each one by name, renaming a constant changes
 * what is sent.
 */
package io.adrop.ads

/**
 * Ad events: dispatched to the formats' listeners, and sent by name to the server
 * ([AdService.trackAdEvent]).
 */
enum class AdEventType {
    VALID,
    INVALID,
    AD_TRY,
    CLOSE,
    OPEN,
    OPEN_INVALID,
    AD_IMPR,
    AD_CLICK,
    AD_TODAY_OFF,
    AD_VIDEO_START,
    AD_VIDEO_END,
    POPUP_CLOSE,
    POPUP_DIM,
    POPUP_TODAY_OFF,
}
