/*
 * Holds one text slot of a template, with its source duration, whether it can be replaced, its
 * start time and current text, and carries it between processes as a Parcelable. The Parcel
 * constructor and writeToParcel must stay in step, field for field.
 */
package com.ss.android.ugc.cut_ui

import android.os.Parcel
import android.os.Parcelable

data class TextItem(
    val duration: Long = 0,//替换文字源时长
    val mutable: Boolean = false,//是否可替换
    val materialId: String = "",//文字源id
    val rotation: Double = 0.0,
    val targetStartTime: Long = 0,//当前文字起始
    var text: String  = ""//当前文字内容
) : Parcelable {
    /**
     * Reads in the exact order writeToParcel writes: duration, mutable as an int, materialId,
     * rotation, targetStartTime, text. Reordering either side shifts every later field. The !!
     * throws if a string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readLong(),
        parcel.readString()!!
    )

    /**
     * Builds a JSON-like string by hand and wraps every value in quotes, so a duration of 500
     * appears as "500". Rotation is not included.
     */
    override fun toString(): String {
        return "{" +
            "\"materialId\":\"" + materialId + "\"" +
            ",\"duration\":\"" + duration + "\"" +
            ",\"mutable\":\"" + mutable + "\"" +
            ",\"targetStartTime\":\"" + targetStartTime + "\"" +
            ",\"text\":\"" + text + "\"" +
            "}"
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(duration)
        // The boolean is stored as 1 or 0 and read back as readInt() != 0.
        parcel.writeInt(if (mutable) 1 else 0)
        parcel.writeString(materialId)
        parcel.writeDouble(rotation)
        parcel.writeLong(targetStartTime)
        parcel.writeString(text)
    }

    /**
     * Android's Parcelable machinery looks this object up by the name CREATOR. createFromParcel
     * hands off to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TextItem> {
        override fun createFromParcel(parcel: Parcel): TextItem {
            return TextItem(parcel)
        }

        override fun newArray(size: Int): Array<TextItem?> {
            return arrayOfNulls(size)
        }
    }
}
