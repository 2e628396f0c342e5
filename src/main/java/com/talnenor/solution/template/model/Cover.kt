/*
 * Describes a template cover image by its link and pixel size, read from the JSON and passed
 * between components as a Parcel.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @desc 模版封面
 */
data class Cover(
    @SerializedName("url")
    val url : String = "",

    @SerializedName("width")
    val width : Int = 0,

    @SerializedName("height")
    val height : Int = 0
) : Parcelable {

    /**
     * The order is url, width, height. createFromParcel reads the same sequence, so reordering
     * only one side would misread the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Cover> {
        override fun createFromParcel(parcel: Parcel): Cover {
            // Throws if the parcel held a null url, because of the non-null assertion.
            return Cover(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Cover?> {
            return arrayOfNulls(size)
        }
    }
}
