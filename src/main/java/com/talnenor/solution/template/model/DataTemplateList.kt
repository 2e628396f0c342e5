/*
 * Carries one page of template items, filled by Gson from has_more, next_cursor and template_list.
 * It is parceled as a flag, a cursor and a counted item list, and writeToParcel and
 * createFromParcel must keep that field order.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DataTemplateList(
    @SerializedName("has_more")
    val hasMore: Boolean = false,
    @SerializedName("next_cursor")
    val nextCursor: Int = -1,
    @SerializedName("template_list")
    val templateList: ArrayList<TemplateItem> = arrayListOf()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DataTemplateList> {
        override fun createFromParcel(parcel: Parcel): DataTemplateList {
            // The Boolean travels as an int: true is written as 1, and any nonzero value reads
            // back as true.
            val hasMore = parcel.readInt() != 0
            val nextCursor = parcel.readInt()
            // The item count comes before the items, so a count of 2 makes the loop call
            // TemplateItem.createFromParcel twice.
            val currentSize = parcel.readInt()
            val items = ArrayList<TemplateItem>(currentSize)
            for (index in 0 until currentSize) {
                val item = TemplateItem.createFromParcel(parcel)
                items.add(item)
            }
            return DataTemplateList(hasMore, nextCursor, items)
        }

        override fun newArray(size: Int): Array<DataTemplateList?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt( if( hasMore ) 1 else 0)
        out.writeInt(nextCursor)
        out.writeInt(templateList.size)
        for (item in templateList) {
            item.writeToParcel(out, flags)
        }
    }
}
