/*
 * Carries popup ad display settings through a Parcel by writing each field in declaration order
 * and reading the fields back in the same order. The type, template and close-button position are
 * written as ordinals and rebuilt through their fromOrdinal functions. Booleans are written as
 * single bytes.
 */
package io.adrop.ads.popupAd

import android.os.Parcel
import android.os.Parcelable

data class PopupOptions(
    val type: PopupType,
    val template: PopupTemplate,
    val closeButtonPosition: PopupCloseButtonPosition,
    val useHideForToday: Boolean,
    val useHideThisAdForToday: Boolean,
    val useDimTapToClose: Boolean,
    val backgroundDimOpacity: Int
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, because reordering either
     * side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type.ordinal)
        parcel.writeInt(template.ordinal)
        parcel.writeInt(closeButtonPosition.ordinal)
        parcel.writeByte((if (useHideForToday) 1 else 0).toByte())
        parcel.writeByte((if (useHideThisAdForToday) 1 else 0).toByte())
        parcel.writeByte((if (useDimTapToClose) 1 else 0).toByte())
        parcel.writeInt(backgroundDimOpacity)
    }

    companion object CREATOR : Parcelable.Creator<PopupOptions> {
        /**
         * An out-of-range type or close-button ordinal comes back as that enum's fallback; any
         * nonzero byte reads as true.
         */
        override fun createFromParcel(parcel: Parcel): PopupOptions {
            return PopupOptions(
                PopupType.fromOrdinal(parcel.readInt()),
                PopupTemplate.fromOrdinal(parcel.readInt()),
                PopupCloseButtonPosition.fromOrdinal(parcel.readInt()),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readByte() != 0.toByte(),
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<PopupOptions?> {
            return arrayOfNulls(size)
        }
    }
}
