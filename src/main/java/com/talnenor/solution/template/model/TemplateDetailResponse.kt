/*
 * Models a response made of the ret, errmsg, systime and logid fields plus an optional
 * DataTemplateDetail payload. The four scalar fields are parceled in order, followed by an int
 * marker, and the payload's contents follow only when it exists.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TemplateDetailResponse(
    @SerializedName("ret")
    val ret: String = "",
    @SerializedName("errmsg")
    val message: String = "",
    @SerializedName("systime")
    val systime: Long = -1L,
    @SerializedName("logid")
    val logid: String = "",
    @SerializedName("data")
    val data: DataTemplateDetail? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<TemplateDetailResponse> {
        override fun createFromParcel(parcel: Parcel): TemplateDetailResponse {
            return TemplateDetailResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                when (parcel.readInt()) {
                    // The marker decides the branch: 0 means no payload follows, and any other
                    // value makes DataTemplateDetail read its two counted lists next.
                    0 -> null
                    else -> DataTemplateDetail.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<TemplateDetailResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(ret)
        out.writeString(message)
        out.writeLong(systime)
        out.writeString(logid)
        val current = data
        // This 0 or 1 marker lets createFromParcel return null data; without it, the reader would
        // try to parse a payload that was never written.
        if (current == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            current.writeToParcel(out, flags)
        }
    }
}
