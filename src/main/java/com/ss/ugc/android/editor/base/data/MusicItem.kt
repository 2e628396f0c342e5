package com.ss.ugc.android.editor.base.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A piece of music offered to the user; duration in ms, uri where it is fetched from. Parcelable,
 * so a music page can hand the picked item back in an activity result.
 */
class MusicItem() : Parcelable {
    var id: Long = 0
    var title: String = ""
    var author: String = ""
    var uri: String = ""
    var duration: Int = 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(uri)
        parcel.writeInt(duration)
    }

    companion object CREATOR : Parcelable.Creator<MusicItem> {
        override fun createFromParcel(parcel: Parcel): MusicItem = MusicItem().apply {
            id = parcel.readLong()
            title = parcel.readString().orEmpty()
            author = parcel.readString().orEmpty()
            uri = parcel.readString().orEmpty()
            duration = parcel.readInt()
        }

        override fun newArray(size: Int): Array<MusicItem?> = arrayOfNulls(size)
    }
}
