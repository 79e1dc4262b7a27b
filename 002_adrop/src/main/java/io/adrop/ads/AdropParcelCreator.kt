/*
 * Parcelable creator that rebuilds a PopupAd from a parcel and allocates null-filled PopupAd
 * arrays.
 */
package io.adrop.ads

import android.os.Parcel
import android.os.Parcelable

class AdropParcelCreator : Parcelable.Creator<PopupAd> {
    override fun createFromParcel(parcel: Parcel): PopupAd {
        return PopupAd(parcel)
    }

    override fun newArray(size: Int): Array<PopupAd?> {
        return arrayOfNulls(size)
    }

}
