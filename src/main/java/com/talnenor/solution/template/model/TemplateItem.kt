/*
 * TemplateItem describes one template entry with id, titles, duration, fragment count, URLs, an
 * md5 string, a raw extra string and optional nested cover, video info, counters, author and limit
 * objects. Gson fills it using the SerializedName keys, and it travels through Parcels. Each
 * nullable nested object is written as an int flag, 0 for absent and 1 for present, followed by
 * that object's own output only when present. createFromParcel checks the flags in the same order
 * before calling the matching CREATOR. The field order in writeToParcel and createFromParcel must
 * stay identical.
 */
package com.talnenor.solution.template.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so TemplateItem() yields id and status -1, the other numbers 0,
 * empty strings and null nested objects.
 */
data class TemplateItem(
    @SerializedName("id")
    val id: Long = -1L,
    @SerializedName("short_title")
    val shortTitle: String = "",// 名称
    @SerializedName("title")
    val title: String = "",
    @SerializedName("duration")
    val duration: Long = 0L,// 模板时长
    @SerializedName("fragment_count")
    val fragmentCount: Int = 0,// 模板中的视频片段数
    @SerializedName("template_url")
    val templateUrl: String = "",
    @SerializedName("create_time")
    val createTime: Long = 0L,
    @SerializedName("md5")
    val md5: String = "",
    @SerializedName("extra")
    val extra: String = "",
    @SerializedName("cover")
    val cover: Cover? = null,
    @SerializedName("video_info")
    val videoInfo: UrlModel? = null,
    @SerializedName("origin_video_info")
    val oriVideoInfo: UrlModel? = null,
    @SerializedName("counter_data")
    val counterData: CounterData? = null,
    @SerializedName("author")
    val author: Author? = null,
    @SerializedName("limit")
    val limit: Limit? = null,
    @SerializedName("template_tags")
    val templateTags: String = "",
    @SerializedName("status")
    val status: Int = -1,
    @SerializedName("template_type")
    val template_type: Int = 0,
    @SerializedName("provider_media_id")
    val provider_media_id: String = "",

    ) : Parcelable {

    /**
     * Scalar fields come first, then the six flagged nested blocks, then the trailing tag, status,
     * type and media id fields; the reader depends on this exact sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(shortTitle)
        parcel.writeString(title)
        parcel.writeLong(duration)
        parcel.writeInt(fragmentCount)
        parcel.writeString(templateUrl)
        parcel.writeLong(createTime)
        parcel.writeString(md5)
        parcel.writeString(extra)
        // With cover null, only the int 0 is written; otherwise an int 1 precedes Cover's own
        // fields, so the reader can tell whether to parse a Cover.
        if (cover == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cover.writeToParcel(parcel, flags)
        }
        if (videoInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            videoInfo.writeToParcel(parcel, flags)
        }
        // oriVideoInfo uses the same UrlModel layout as videoInfo, so the two are told apart only
        // by position: second block versus third block.
        if (oriVideoInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            oriVideoInfo.writeToParcel(parcel, flags)
        }
        if (counterData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            counterData.writeToParcel(parcel, flags)
        }
        if (author == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            author.writeToParcel(parcel, flags)
        }
        if (limit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            limit.writeToParcel(parcel, flags)
        }
        // These scalars come after the last flag block, so they are read only after any Limit data
        // has been consumed.
        parcel.writeString(templateTags)
        parcel.writeInt(status)
        parcel.writeInt(template_type)
        parcel.writeString(provider_media_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TemplateItem> {
        /**
         * The constructor arguments are evaluated left to right, which makes each parcel read
         * happen in the order writeToParcel wrote the fields.
         */
        override fun createFromParcel(parcel: Parcel): TemplateItem {
            return TemplateItem(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    // A 0 flag means nothing else was written for this field, so the next read
                    // moves straight on to the following flag.
                    null
                } else {
                    Cover.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The second flagged block is videoInfo and the third is oriVideoInfo, matched
                    // by position.
                    UrlModel.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    UrlModel.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    CounterData.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Author.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Limit.CREATOR.createFromParcel(parcel)
                },
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<TemplateItem?> {
            return arrayOfNulls(size)
        }
    }
}
