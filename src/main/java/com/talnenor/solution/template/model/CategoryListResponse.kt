/*
 * Wraps a category list reply: status, error message, server time, log id and an optional data
 * block, with fields named as in the JSON. The parcel form writes the four scalar fields, then an
 * int flag of 1 or 0 that tells whether the data block follows, and createFromParcel reads them
 * back in the same order.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryListResponse(
    @SerializedName("ret")
    val ret : String = "",

    @SerializedName("errmsg")
    val message: String = "",

    @SerializedName("systime")
    val systime: Long = -1,

    @SerializedName("logid")
    val logid : String = "",

    @SerializedName("data")
    val data: DataCategoryList? = null
)  : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ret)
        parcel.writeString(message)
        parcel.writeLong(systime)
        parcel.writeString(logid)
        // The flag lets the reader tell an absent block apart from an empty one. For example, null
        // data writes only 0 and nothing after it.
        parcel.writeInt(if (null == data) 0x00 else 0x01)
        // Works out the flag just written a second time, so the block is written only when data is
        // non-null, which matches the reader's check.
        if (0x01 == if (null == data) 0x00 else 0x01) {
            data!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryListResponse> {
        override fun createFromParcel(parcel: Parcel): CategoryListResponse {
            return CategoryListResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                // a leading 0 marks a missing data block
                if (parcel.readInt() == 0) null else DataCategoryList.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CategoryListResponse?> {
            return arrayOfNulls(size)
        }
    }
}
