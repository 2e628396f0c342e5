/*
 * Pairs a MediaData item with a mutable selection flag so a checkable entry can be parcelled. The
 * nested MediaData is written first and the flag second, and the reader follows the same order.
 */
package com.talnenor.ui.gallery.album.model

import android.os.Parcel
import android.os.Parcelable

data class CheckBoxMediaData(val mediaData: MediaData, var isSelected: Boolean) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            mediaData.writeToParcel(this, flags)
            // Selected is stored as 1, and any nonzero int reads back as true.
            writeInt(if (isSelected) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckBoxMediaData> {
            override fun createFromParcel(source: Parcel) = CheckBoxMediaData(
                MediaData.CREATOR.createFromParcel(source),
                source.readInt() != 0
            )

            override fun newArray(size: Int): Array<CheckBoxMediaData?> = arrayOfNulls(size)
        }
    }
}
