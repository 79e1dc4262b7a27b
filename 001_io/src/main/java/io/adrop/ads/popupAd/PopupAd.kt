/*
 * Holds one popup ad and lets it pass between components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so any added or reordered field
 * must change on both sides together. equals and hashCode compare all ten fields by value.
 */
package io.adrop.ads.popupAd

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import io.adrop.ads.model.AdUnitFormat

class PopupAd(
    val id: String,
    val creative: String,
    val format: AdUnitFormat,
    val callToAction: String,
    val destinationURL: String,

    val width: Double,
    val height: Double,

    val options: PopupOptions?,
    val cpId: String?,
    val browserTarget: Int

) : Parcelable {

    @Suppress("unused")
    object PopupAdDefaults {
        val defaultCallToAction: String = "view_details"
    }

    /**
     * Null strings for the non-null fields become empty strings. The format travels as its enum
     * ordinal, so writer and reader need the same AdUnitFormat order, and an ordinal out of range
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        AdUnitFormat.values()[parcel.readInt()],
        parcel.readString() ?: "",
        parcel.readString() ?: "",

        parcel.readDouble(),
        parcel.readDouble(),

        readOptions(parcel),
        parcel.readString(),
        parcel.readInt()
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(creative)
        parcel.writeInt(format.ordinal)
        parcel.writeString(callToAction)
        parcel.writeString(destinationURL)

        parcel.writeDouble(width)
        parcel.writeDouble(height)

        // This write and readOptions choose the typed or the Parcelable form by the same SDK
        // check, so both sides agree on any one device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            parcel.writeTypedObject(options, flags)
        } else {
            parcel.writeParcelable(options, flags)
        }
        parcel.writeString(cpId)

        parcel.writeInt(browserTarget)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // Includes the full creative HTML, so the result can be long.
        return "PopupAd(id=$id, creative=$creative, format=$format, callToAction=$callToAction, destinationURL=$destinationURL, width=$width, height=$height, options=$options, cpId=$cpId, browserTarget=$browserTarget)"
    }

    /**
     * Uses the same fields as equals, so equal ads hash alike; Double.hashCode separates 0.0 from
     * -0.0 just as compareTo does.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + creative.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + callToAction.hashCode()
        result = 31 * result + destinationURL.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + (options?.hashCode() ?: 0)
        result = 31 * result + (cpId?.hashCode() ?: 0)
        result = 31 * result + browserTarget.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopupAd) return false

        if (id != other.id) return false
        if (creative != other.creative) return false
        if (format != other.format) return false
        if (callToAction != other.callToAction) return false
        if (destinationURL != other.destinationURL) return false
        // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (width.compareTo(other.width) != 0) return false
        if (height.compareTo(other.height) != 0) return false
        if (options != other.options) return false
        if (cpId != other.cpId) return false
        if (browserTarget != other.browserTarget) return false

        return true
    }

    companion object CREATOR : Parcelable.Creator<PopupAd> {
        /**
         * Mirrors the SDK branch in writeToParcel; on older versions the PopupOptions class loader
         * is used to find its creator.
         */
        private fun readOptions(parcel: Parcel): PopupOptions? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                parcel.readTypedObject(PopupOptions.CREATOR)
            } else {
                parcel.readParcelable(PopupOptions::class.java.classLoader)
            }
        }
        override fun createFromParcel(parcel: Parcel): PopupAd {
            return PopupAd(parcel)
        }

        override fun newArray(size: Int): Array<PopupAd?> {
            return arrayOfNulls(size)
        }
    }

}
