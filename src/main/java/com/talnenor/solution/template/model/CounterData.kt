/*
 * Carries a post count from the JSON and moves it through a Parcel as a single int.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * @desc 计数数据
 */
data class CounterData(
    @SerializedName("post_count")
    val postCount : Int = 0
) : Parcelable {

    /**
     * The count is the only field, so writing and reading one int keeps both sides in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(postCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CounterData> {
        override fun createFromParcel(parcel: Parcel): CounterData {
            return CounterData(
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CounterData?> {
            return arrayOfNulls(size)
        }
    }


}
