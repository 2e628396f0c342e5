/*
 * Holds a template's download url, its md5 and a template type code, and passes them between
 * Android components as a Parcelable by writing and reading the three fields in one fixed order.
 */
package com.talnenor.solution.source

import android.os.Parcel
import android.os.Parcelable

data class SourceInfo(
        val url: String,
        val md5: String,
        val template_type: Int = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SourceInfo> {
        override fun createFromParcel(parcel: Parcel): SourceInfo {
            // Reads url, md5 and type in the order writeToParcel writes them; each !! throws if a
            // string comes back null.
            return SourceInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<SourceInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * With the default type 0 this returns true; a code other than 0 or 1 makes both checks false.
     */
    fun isLVTemplate(): Boolean {
        return template_type == 0
    }

    fun isNLETemplate(): Boolean {
        return template_type == 1
    }

    override fun toString(): String {
        return "{\"url\":\"${url}\",\"md5\":\"${md5}\",\"template_type\":\"${template_type}\",}"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeInt(template_type)
    }
}
