package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TemplateExtraList(
    @SerializedName("fragments")
    val list: List<TemplateExtra>,
    @SerializedName("align_mode")
    val align_mode: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count is written first so the reader knows how many records to consume; for example,
        // 3 fragments write an int 3 followed by three TemplateExtra records.
        parcel.writeInt(list.size)
        list.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeString(align_mode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateExtraList> {
        override fun createFromParcel(parcel: Parcel): TemplateExtraList {
            val len = parcel.readInt()
            // Capacity is preset to the stored count, so filling the list needs no resizing.
            val list = ArrayList<TemplateExtra>(len)
            (0 until len).forEach {
                list.add(TemplateExtra.CREATOR.createFromParcel(parcel))
            }
            // The align mode follows every element in the stream, so it can only be read after the
            // loop has consumed all len records.
            val alignMode = parcel.readString()!!
            return TemplateExtraList(list, alignMode)
        }

        override fun newArray(size: Int): Array<TemplateExtraList?> {
            return arrayOfNulls(size)
        }
    }
}
