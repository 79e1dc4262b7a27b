/*
 * Implements Parcelable.Creator for PopupOptions. The three enums come back from ordinals and the
 * three flags from single bytes, followed by the dim opacity as an int.
 */
package io.adrop.ads

import android.os.Parcel
import android.os.Parcelable

class PopupOptionsCreator : Parcelable.Creator<PopupOptions> {
    /**
     * Fields must be read in the order PopupOptions writes them. An unknown enum ordinal falls
     * back to a default instead of throwing.
     */
    override fun createFromParcel(parcel: Parcel): PopupOptions {
        // getOrNull turns -1, or an ordinal past the end such as 9, into null and so into the
        // default. Any non-zero flag byte reads as true.
        return PopupOptions(
            type = parcel.readInt().let { PopupPosition.values().getOrNull(it) } ?: PopupPosition.POPUP_BOTTOM,
            template = parcel.readInt().let { PopupTemplate.values().getOrNull(it) } ?: PopupTemplate.PERFORMANCE,
            closeButtonPosition = parcel.readInt().let { CloseButtonPosition.values().getOrNull(it) } ?: CloseButtonPosition.INSIDE_BOTTOM,
            useHideForToday = parcel.readByte() != 0.toByte(),
            useHideThisAdForToday = parcel.readByte() != 0.toByte(),
            useDimTapToClose = parcel.readByte() != 0.toByte(),
            backgroundDimOpacity = parcel.readInt(),
        )
    }

    override fun newArray(size: Int): Array<PopupOptions?> {
        return arrayOfNulls(size)
    }
}
