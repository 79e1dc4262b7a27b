/*
 * Aliases create no new types, so each alias and its enum share values, ordinals and values()
 * order.
 */
package io.adrop.ads

import io.adrop.ads.popupAd.PopupCloseButtonPosition
import io.adrop.ads.popupAd.PopupType

/** The popup options' enums under the names the program's callers use; the enums are 001_io's. */
typealias PopupPosition = PopupType
typealias CloseButtonPosition = PopupCloseButtonPosition
typealias PopupTemplate = io.adrop.ads.popupAd.PopupTemplate
