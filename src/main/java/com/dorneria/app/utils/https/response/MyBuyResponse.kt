/*
 * Carries one order record, with its equipment details and nested Seller, so Android can pass it
 * between components inside a Parcel. writeToParcel writes the fields in declared order, and the
 * Parcel constructor reads them back in that same order. CREATOR is what the platform calls to
 * rebuild single instances and arrays.
 */
package com.dorneria.app.utils.https.response

import android.os.Parcel
import android.os.Parcelable

data class MyBuyResponse(
    var order_id: Int,//订单id
    var equipment_id: Int,//设备ID
    var title: String?,//设备名字
    var image: String?,//设备图片
    var location_cn: String?,//地区
    var location_en: String?, //地区英文
    var product_model: String?,//型号
    var price: String?,//价格
    var time: String?,//时间
    var status: String?,//状态
    var seller: Seller?,//卖家
) : Parcelable {
    /**
     * Reads must mirror writeToParcel exactly: two ints, eight strings, then the Seller; a reorder
     * on one side only would shift every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Seller::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(order_id)
        parcel.writeInt(equipment_id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(location_cn)
        parcel.writeString(location_en)
        parcel.writeString(product_model)
        parcel.writeString(price)
        parcel.writeString(time)
        parcel.writeString(status)
        // A null seller is written as null and read back as null.
        parcel.writeParcelable(seller, flags)
    }

    /**
     * Zero means the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyBuyResponse> {
        override fun createFromParcel(parcel: Parcel): MyBuyResponse {
            return MyBuyResponse(parcel)
        }

        /**
         * Returns empty slots for the platform to fill.
         */
        override fun newArray(size: Int): Array<MyBuyResponse?> {
            return arrayOfNulls(size)
        }
    }
}
