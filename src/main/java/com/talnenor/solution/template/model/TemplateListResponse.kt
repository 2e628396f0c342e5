/*
 * Holds the server's reply to a template list request, with fields that Gson fills from the keys
 * named in SerializedName, and lets that reply pass through a Parcel. writeToParcel writes the
 * four scalar fields in a fixed order, then a 0 or 1 flag, then the optional data. CREATOR reads
 * them back in exactly that order, so the writer and the reader must always change together.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TemplateListResponse(
        @SerializedName("ret") val ret: String = "",
        @SerializedName("errmsg") val message: String = "",
        @SerializedName("systime") val systime: Long = -1,
        @SerializedName("logid") val logid: String = "",
        @SerializedName("data") val data: DataTemplateList? = null): Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(ret)
        writeString(message)
        writeLong(systime)
        writeString(logid)
        // The flag lets the reader tell an absent data object apart from a present one, because
        // the nested object has no null marker of its own.
        if (data == null) {
            writeInt(0)
        } else {
            writeInt(1)
            data.writeToParcel(dest, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<com.talnenor.solution.template.model.TemplateListResponse> = object : Parcelable.Creator<com.talnenor.solution.template.model.TemplateListResponse> {
            // The !! operators rely on writeToParcel having written these strings from the
            // non-null properties.
            override fun createFromParcel(source: Parcel): com.talnenor.solution.template.model.TemplateListResponse = com.talnenor.solution.template.model.TemplateListResponse(
                    source.readString()!!,
                    source.readString()!!,
                    source.readLong(),
                    source.readString()!!,
                    source.readInt().let {
                        when(it) {
                            // A flag of 0 gives null data; any other value hands the rest of the
                            // parcel to DataTemplateList's creator.
                            0 -> null
                            else -> DataTemplateList.CREATOR.createFromParcel(source)
                        }

                    })
            override fun newArray(size: Int): Array<com.talnenor.solution.template.model.TemplateListResponse?> = arrayOfNulls(size)
        }
    }
}
