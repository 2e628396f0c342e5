/*
 * Carries a chosen music track's title, path, optional id and type between Android components as a
 * Parcelable.
 */
package com.ss.ugc.android.editor.components.base.model

import android.os.Parcel
import android.os.Parcelable

data class SelectedMusicInfo(
    val title: String,
    val path: String,
    val musicId: String? = null,
    val type: MusicType = MusicType.SONG
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(path)
        parcel.writeString(musicId)
        parcel.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<SelectedMusicInfo> {
        /**
         * Reads fields in the order writeToParcel writes them; a null title, path or type name
         * fails the !! check, and the type comes back by enum constant name.
         */
        override fun createFromParcel(parcel: Parcel): SelectedMusicInfo {
            return SelectedMusicInfo(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                MusicType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<SelectedMusicInfo?> {
            return arrayOfNulls(size)
        }
    }
}
