package com.ss.android.ugc.cut_ui

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One media slot of a template: the file that fills it (source), its place on the timeline (micro
 * seconds), the clip size and crop it is shown with, and the slot's settings.
 */
@Parcelize
data class MediaItem(
    val materialId: String = "",
    val source: String = "",
    val type: String = TYPE_VIDEO,
    val isMutable: Boolean = false,
    val duration: Long = 0,
    val targetStartTime: Long = 0,
    val targetEndTime: Long = 0,
    val clipWidth: Int = 0,
    val clipHeight: Int = 0,
    val crop: ItemCrop = ItemCrop(),
    val alignMode: String = ALIGN_MODE_CANVAS,
    val isSubVideo: Boolean = false,
    val isReverse: Boolean = false,
    val gamePlayAlgorithm: String = "",
    val volume: Float = 1f,
    val relation_video_group: String = "",
    var cropScale: Float = 1f
) : Parcelable {

    /** The relation video group as its number (groups count from 1; 0 is none). */
    val group: Int
        get() = relation_video_group.toIntOrNull() ?: 0

    val isAlignVideo: Boolean
        get() = alignMode == ALIGN_MODE_VIDEO

    fun isVideo() = type == TYPE_VIDEO

    companion object {
        const val TYPE_VIDEO = "video"
        const val TYPE_PHOTO = "photo"
        const val ALIGN_MODE_CANVAS = "align_canvas"
        const val ALIGN_MODE_VIDEO = "align_video"
    }
}

/**
 * The kept part of a picture, as fractions (0..1) of its width and height.
 */
@Parcelize
data class ItemCrop(
    val upperLeftX: Float = 0f,
    val upperLeftY: Float = 0f,
    val lowerRightX: Float = 1f,
    val lowerRightY: Float = 1f
) : Parcelable
