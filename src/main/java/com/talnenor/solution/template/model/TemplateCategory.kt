/*
 * Holds an Int id and a name, which Gson fills from "id" and "name". The id is parceled before the
 * name.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TemplateCategory(
    @SerializedName("id")
    val id: Int = -1,
    @SerializedName("name")
    val name: String = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TemplateCategory> {
        override fun createFromParcel(parcel: Parcel): TemplateCategory {
            // Values are read in the order writeToParcel wrote them, and the !! throws if the
            // parcel holds a null string in the name's place.
            return TemplateCategory(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TemplateCategory?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
    }
}
