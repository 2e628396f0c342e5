/*
 * Gson fills the two lists from the "template_list" and "filtered_template_list" keys, and the
 * class flattens them into a Parcel by hand. Each list goes out as an int count followed by its
 * items, template items first. The creator reads them back in that same order, so both sides must
 * change together.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DataTemplateDetail(
    @SerializedName("template_list")
    val templateList: ArrayList<TemplateItem> = arrayListOf(),
    @SerializedName("filtered_template_list")
    val filteredTemplateList: ArrayList<FilteredTemplate> = arrayListOf()
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DataTemplateDetail> {
        override fun createFromParcel(parcel: Parcel): DataTemplateDetail {
            // The count sizes the list and bounds the loop, so a count of 0 gives an empty list.
            // The filtered count is read only after every template item has been consumed.
            val templateSize = parcel.readInt()
            val templateList = ArrayList<TemplateItem>(templateSize)
            for (index in 0 until templateSize) {
                val value = TemplateItem.createFromParcel(parcel)
                templateList.add(value)
            }
            val filteredSize = parcel.readInt()
            val filteredTemplateList = ArrayList<FilteredTemplate>(filteredSize)
            for (index in 0 until filteredSize) {
                val value = FilteredTemplate.createFromParcel(parcel)
                filteredTemplateList.add(value)
            }
            return DataTemplateDetail(templateList, filteredTemplateList)
        }

        override fun newArray(size: Int): Array<DataTemplateDetail?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Items are written inline with no type tag or null marker, so the creator calls each item
     * type's own createFromParcel directly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(templateList.size)
        for (item in templateList) {
            item.writeToParcel(out, flags)
        }
        out.writeInt(filteredTemplateList.size)
        for (item in filteredTemplateList) {
            item.writeToParcel(out, flags)
        }
    }
}
