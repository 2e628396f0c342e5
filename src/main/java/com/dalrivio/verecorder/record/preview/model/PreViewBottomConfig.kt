/*
 * Carries a single bottom-menu margin through a Parcel: writeToParcel writes it as one int and
 * CREATOR reads that int back, so any added field must be written and read in the same order.
 */
package com.dalrivio.verecorder.record.preview.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The default of 0 lets callers leave out the margin.
 */
data class PreViewBottomConfig(val bottomMenuBottomMargin: Int = 0) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PreViewBottomConfig> {
        override fun createFromParcel(parcel: Parcel): PreViewBottomConfig {
            return PreViewBottomConfig(parcel.readInt())
        }

        override fun newArray(size: Int): Array<PreViewBottomConfig?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.bottomMenuBottomMargin)
    }

}
