/*
 * Holds the display settings for a popup ad and flattens them into a Parcel so they can travel
 * between Android components. Enums go in as ordinals and booleans as single bytes, and the
 * CREATOR's reader must take fields in this same order.
 */
package io.adrop.ads

import android.os.Parcel
import android.os.Parcelable

data class PopupOptions(
    val type: PopupPosition,
    val template: PopupTemplate,
    val closeButtonPosition: CloseButtonPosition,
    val useHideForToday: Boolean,
    val useHideThisAdForToday: Boolean,
    val useDimTapToClose: Boolean,
    val backgroundDimOpacity: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PopupOptionsCreator()
    }
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Ordinals tie the parcel to enum declaration order, so reordering constants changes what
        // is read back.
        dest.writeInt(type.ordinal)
        dest.writeInt(template.ordinal)
        dest.writeInt(closeButtonPosition.ordinal)
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte(if (useHideForToday) 1 else 0)
        dest.writeByte(if (useHideThisAdForToday) 1 else 0)
        dest.writeByte(if (useDimTapToClose) 1 else 0)
        dest.writeInt(backgroundDimOpacity)
    }
}
