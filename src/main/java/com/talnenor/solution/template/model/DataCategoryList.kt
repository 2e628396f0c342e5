/*
 * Holds the categories of a category reply and writes them to a Parcel as a count followed by each
 * category's own fields. It reads the same layout back, so both methods must change together.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DataCategoryList(
    @SerializedName("category_list")
    val templateCategory : ArrayList<TemplateCategory> = arrayListOf()
) : Parcelable {

    // size first, then each category without a null marker
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(templateCategory.size)
        for (category in templateCategory) {
            category.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataCategoryList> {
        override fun createFromParcel(parcel: Parcel): DataCategoryList {
            // The count sizes the list up front. For example, 3 reads three categories one after
            // another from the shared parcel, and a negative count makes the ArrayList constructor
            // throw.
            val size = parcel.readInt()
            val list = ArrayList<TemplateCategory>(size)
            var i = 0
            // Stops when i reaches size, so a count of 0 gives an empty list.
            while (i != size) {
                list.add(TemplateCategory.CREATOR.createFromParcel(parcel))
                i++
            }
            return DataCategoryList(list)
        }

        override fun newArray(size: Int): Array<DataCategoryList?> {
            return arrayOfNulls(size)
        }
    }


}
