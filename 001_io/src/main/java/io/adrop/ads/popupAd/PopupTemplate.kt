/*
 * Lists the popup ad template kinds, each carrying its own string value.
 */
package io.adrop.ads.popupAd

enum class PopupTemplate(val value: String) {
    PERFORMANCE("performance"),
    HIDE_FOR_TODAY("hideForToday");

    companion object
}
