/*
 * Makes the seller record Parcelable by hand; name and avatar are nullable, so absent values
 * survive the round trip.
 */
package com.dorneria.app.utils.https.response

import android.os.Parcel
import android.os.Parcelable

/**
 * 卖家
 */
data class Seller(
    var id: Int,
    var name: String?,
    var avatar: String?
) : Parcelable {
    /**
     * Reads in the order writeToParcel writes: id, name, avatar; changing one order without the
     * other scrambles the fields.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Seller> {
        override fun createFromParcel(parcel: Parcel): Seller = Seller(parcel)

        override fun newArray(size: Int): Array<Seller?> = arrayOfNulls(size)
    }
}
