package com.volcengine.ck.album.base

import android.os.Parcel
import android.os.Parcelable

/**
 * The kept part of a clip's frame as fractions of its width and height: (0, 0, 1, 1) is the whole
 * frame.
 */
data class ItemCrop(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(left)
        out.writeFloat(top)
        out.writeFloat(right)
        out.writeFloat(bottom)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemCrop> = object : Parcelable.Creator<ItemCrop> {
            override fun createFromParcel(parcel: Parcel): ItemCrop {
                return ItemCrop(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat())
            }

            override fun newArray(size: Int): Array<ItemCrop?> = arrayOfNulls(size)
        }
    }
}
