/*
 * Wraps a single url string that Gson reads from the "url" key. It is parcelled by writing and
 * reading that one string.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UrlModel(
        @SerializedName("url") val url: String = ""
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UrlModel> = object : Parcelable.Creator<com.talnenor.solution.template.model.UrlModel> {
            // Mirrors writeToParcel by reading back the single string that it wrote.
            override fun createFromParcel(source: Parcel): com.talnenor.solution.template.model.UrlModel = com.talnenor.solution.template.model.UrlModel(
                    source.readString()!!
            )
            override fun newArray(size: Int): Array<com.talnenor.solution.template.model.UrlModel?> = arrayOfNulls(size)
        }
    }
}
