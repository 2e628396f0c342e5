/*
 * Holds a template author's id, name and avatar link as named in the JSON, and flattens the author
 * into an Android Parcel and back.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @desc 作者
 */
data class Author(
    @SerializedName("uid")
    val uid: Long = -1,

    @SerializedName("name")
    val name: String = "",

    @SerializedName("avatar_url")
    val avatarUrl: String = ""
) : Parcelable {

    /**
     * Writes uid, name and avatarUrl in this order, and createFromParcel must read them in the
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uid)
        parcel.writeString(name)
        parcel.writeString(avatarUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Author> {
        override fun createFromParcel(parcel: Parcel): Author {
            // A null string in the parcel throws here, because both strings are asserted non-null.
            return Author(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Author?> {
            return arrayOfNulls(size)
        }
    }
}
