/*
 * Describes one image or video item from the media store and makes it parcelable. writeToParcel
 * and CREATOR.createFromParcel must handle the eleven fields in the same order and types, because
 * a Parcel carries no field names. isImage, isVideo and inFolder are derived checks on the MIME
 * type and path.
 */
package com.talnenor.ui.gallery.album.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class MediaData(
    val mimeType: String,
    val path: String,
    val uri: Uri,
    val displayName: String,
    val dateAdd: Long,
    val dateModify: Long,
    val size: Long,
    val width: Int,
    val height: Int,
    val duration: Long = 0,
    val orientation: Int
) : Parcelable {
    /**
     * An unrecognised type such as audio/mpeg makes both this and isImage false.
     */
    val isVideo
        get() = mimeType.startsWith("video/")

    val isImage
        get() = mimeType.startsWith("image/")

    /**
     * Plain string-prefix test on path, with no separator normalisation.
     */
    fun inFolder(folderPath: String) = path.startsWith(folderPath)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mimeType)
        out.writeString(path)
        out.writeParcelable(uri, flags)
        out.writeString(displayName)
        out.writeLong(dateAdd)
        out.writeLong(dateModify)
        out.writeLong(size)
        out.writeInt(width)
        out.writeInt(height)
        out.writeLong(duration)
        out.writeInt(orientation)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaData> {
            override fun createFromParcel(parcel: Parcel): MediaData {
                // Reads fields in writeToParcel order, and the Uri is required to come back
                // non-null.
                return MediaData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readParcelable<Uri>(MediaData::class.java.classLoader)!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<MediaData?> = arrayOfNulls(size)
        }
    }
}
