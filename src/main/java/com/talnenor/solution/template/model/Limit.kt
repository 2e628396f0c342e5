/*
 * Holds a minimum SDK version string and a list of platform names from Gson. They are parceled as
 * a string and then a string list, and read back in that order.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Limit (
    @SerializedName("sdk_version_min")
    val sdkVersionMin : String = "",
    @SerializedName("platform")
    val platform : ArrayList<String> = arrayListOf()
) : Parcelable{

    companion object CREATOR : Parcelable.Creator<Limit> {
        override fun createFromParcel(parcel: Parcel): Limit {
            // The !! assertions throw if the parcel holds null at either position; writeToParcel
            // writes both values from non-null-typed properties.
            return Limit(parcel.readString()!!, parcel.createStringArrayList()!!)
        }

        override fun newArray(size: Int): Array<Limit?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sdkVersionMin)
        out.writeStringList(platform)
    }
}
