/*
 * Describes one media item chosen for clipping: its source size and duration, plus an editable
 * clip start, required duration, crop and volume. writeToParcel and CREATOR mirror each other
 * field by field, and the crop is nested inline through ItemCrop's own parcel methods.
 */
package com.volcengine.ck.album.base

import android.os.Parcel
import android.os.Parcelable

/**
 * By default the crop is (0, 0, 1, 1), the clip start is 0, the required duration is 3000 and the
 * volume is 1.
 */
data class ClipMediaItem(
    val path: String,
    var duration: Long,
    val isVideo: Boolean,
    val width: Int,
    val height: Int,
    var clipStartTime: Long = 0,
    var requireDuration: Long = 3000,
    var crop: ItemCrop = ItemCrop(0f, 0f, 1f, 1f),
    var volume: Float = 1f
) : Parcelable {

    fun isImage() = !isVideo

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(path)
        out.writeLong(duration)
        out.writeInt(if (isVideo) 1 else 0)
        out.writeInt(width)
        out.writeInt(height)
        out.writeLong(clipStartTime)
        out.writeLong(requireDuration)
        // The crop record sits between requireDuration and volume. ItemCrop.CREATOR must read back
        // exactly what is written here, or volume is taken from the wrong position.
        crop.writeToParcel(out, flags)
        out.writeFloat(volume)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClipMediaItem> =
            object : Parcelable.Creator<ClipMediaItem> {
                override fun createFromParcel(parcel: Parcel): ClipMediaItem {
                    val path = parcel.readString()!!
                    val duration = parcel.readLong()
                    val isVideo = parcel.readInt() != 0
                    val width = parcel.readInt()
                    val height = parcel.readInt()
                    val clipStartTime = parcel.readLong()
                    val requireDuration = parcel.readLong()
                    val crop = ItemCrop.CREATOR.createFromParcel(parcel)
                    val volume = parcel.readFloat()
                    return ClipMediaItem(path, duration, isVideo,
                        width, height, clipStartTime, requireDuration, crop, volume)
                }

                override fun newArray(size: Int): Array<ClipMediaItem?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
