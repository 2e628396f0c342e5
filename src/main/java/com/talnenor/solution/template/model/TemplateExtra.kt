/*
 * TemplateExtra holds one video fragment's metadata. Gson fills it from the JSON keys named in
 * SerializedName, and it is passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel share a positional layout: two ints, a long, an int, then two strings.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TemplateExtra(
    @SerializedName("video_height")
    val video_height: Int,
    @SerializedName("video_width")
    val video_width: Int,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("cartoon_type")
    val cartoon_type: Int,
    @SerializedName("material_id")
    val material_id: String,
    @SerializedName("relation_video_group")
    val relation_video_group: String
) : Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back by position
     * only, so adding or reordering a field here needs the same change there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(video_height)
        parcel.writeInt(video_width)
        parcel.writeLong(duration)
        parcel.writeInt(cartoon_type)
        parcel.writeString(material_id)
        parcel.writeString(relation_video_group)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable mechanism looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TemplateExtra> {
        override fun createFromParcel(parcel: Parcel): TemplateExtra {
            // readString()!! throws if a null string was stored, so material_id and
            // relation_video_group must be non-null when written.
            return TemplateExtra(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TemplateExtra?> {
            return arrayOfNulls(size)
        }
    }
}
