/*
 * Holds the data of one popup ad and flattens it to and from a Parcel. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, because a Parcel carries no field
 * names. Each nullable long is preceded by a presence byte. The options object uses the
 * typed-object calls from Android Q on and the parcelable calls below it.
 */
package io.adrop.ads

import android.os.Build
import android.os.Parcel
import android.os.Parcelable

data class PopupAd(
    val id: String,
    val creative: String,
    val format: AdFormat,
    val callToAction: String,
    val destinationURL: String,
    val width: Double,
    val height: Double,
    val options: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int,
    val type: String?,
    val campaignStartTime: Long?,
    val campaignEndTime: Long?
) : Parcelable {

    /**
     * Missing strings for the non-null fields become empty strings.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString() ?: "",
        creative = parcel.readString() ?: "",
        format = AdFormat.values()[parcel.readInt()],
        callToAction = parcel.readString() ?: "",
        destinationURL = parcel.readString() ?: "",
        width = parcel.readDouble(),
        height = parcel.readDouble(),
        options = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.readTypedObject(PopupOptions.CREATOR)
        } else {
            parcel.readParcelable(PopupOptions::class.java.classLoader)
        },
        cpId = parcel.readString(),
        browserTarget = parcel.readInt(),
        type = parcel.readString(),
        campaignStartTime = if (parcel.readByte().toInt() == 1) parcel.readLong() else null,
        campaignEndTime = if (parcel.readByte().toInt() == 1) parcel.readLong() else null,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(creative)
        parcel.writeInt(format.ordinal)
        parcel.writeString(callToAction)
        parcel.writeString(destinationURL)
        parcel.writeDouble(width)
        parcel.writeDouble(height)
        // Must take the same branch as the constructor, since the typed and parcelable forms are
        // laid out differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeTypedObject(options, flags)
        } else {
            parcel.writeParcelable(options, flags)
        }
        parcel.writeString(cpId)
        parcel.writeInt(browserTarget)
        parcel.writeString(type)
        parcel.writeByte(if (campaignStartTime == null) 0 else 1)
        campaignStartTime?.let { parcel.writeLong(it) }
        parcel.writeByte(if (campaignEndTime == null) 0 else 1)
        campaignEndTime?.let { parcel.writeLong(it) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = AdropParcelCreator()
    }
}
