/*
 * Item of my published goods list, made Parcelable so it can be written into and rebuilt from a
 * Parcel. The parcel constructor and writeToParcel must handle the fifteen fields in the same
 * order with matching types, and CREATOR rebuilds instances.
 */
package com.dorneria.app.utils.https.response

import android.os.Parcel
import android.os.Parcelable

//我的发布商品list
data class PublishListResponse(
    var id: Int,
    var title: String?,
    var title_prefix: String?,
    var title_prefix_color: String?,
    var location_cn: String?,
    var location_en: String?,
    var price: String?,
    var release_time: String?,
    var image: String?,
    var is_auction: Int,
    var auction_starttime: String?,
    var auction_endtime: String?,
    var pv: Int,
    var is_top: Int,
    var is_released: Int
) : Parcelable {
    /**
     * Reads in declaration order; a string written as null reads back as null, and ints use
     * readInt.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    /**
     * Any field added, removed or reordered must change here and in the parcel constructor
     * together, or later values are read from the wrong positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(title_prefix)
        parcel.writeString(title_prefix_color)
        parcel.writeString(location_cn)
        parcel.writeString(location_en)
        parcel.writeString(price)
        parcel.writeString(release_time)
        parcel.writeString(image)
        parcel.writeInt(is_auction)
        parcel.writeString(auction_starttime)
        parcel.writeString(auction_endtime)
        parcel.writeInt(pv)
        parcel.writeInt(is_top)
        parcel.writeInt(is_released)
    }

    /**
     * Zero means no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PublishListResponse> {
        override fun createFromParcel(parcel: Parcel): PublishListResponse {
            return PublishListResponse(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PublishListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
