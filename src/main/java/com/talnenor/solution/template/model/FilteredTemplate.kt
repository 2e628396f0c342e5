/*
 * Pairs a Long id with an Int filter code, which Gson fills from "id" and "filter_code". The pair
 * is parceled as a long and then an int.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FilteredTemplate(
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("filter_code")
    val filterCode: Int = 0
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<FilteredTemplate> {
        override fun createFromParcel(parcel: Parcel): FilteredTemplate {
            // Reads must follow writeToParcel's order, long before int, because a Parcel keeps no
            // field names.
            val id = parcel.readLong()
            val filterCode = parcel.readInt()
            return FilteredTemplate(id, filterCode)
        }

        override fun newArray(size: Int): Array<FilteredTemplate?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeInt(filterCode)
    }
}
