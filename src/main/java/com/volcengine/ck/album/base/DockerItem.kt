package com.volcengine.ck.album.base

import android.os.Parcel
import android.os.Parcelable

/**
 * An entry of the album's bottom docker; it carries no data of its own.
 */
class DockerItem : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DockerItem> = object : Parcelable.Creator<DockerItem> {
            override fun createFromParcel(parcel: Parcel): DockerItem = DockerItem()

            override fun newArray(size: Int): Array<DockerItem?> = arrayOfNulls(size)
        }
    }
}
