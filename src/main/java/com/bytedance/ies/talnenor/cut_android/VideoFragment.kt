/*
 * Gson model of one template fragment, with each field mapped from a snake_case JSON key and a
 * default used when the key is absent.
 */
package com.bytedance.ies.talnenor.cut_android

import com.google.gson.annotations.SerializedName

/**
 * OptExtra checks isCartoon before cartoonType. When isCartoon is true, the segment uses type 1
 * whatever cartoonType holds.
 */
data class VideoFragment(
    @SerializedName("duration")
    val duration: Long = 0L,
    @SerializedName("material_id")
    val materialId: String = "",
    @SerializedName("video_width")
    val videoWidth: Int = 0,
    @SerializedName("video_height")
    val videoHeight: Int = 0,
    @SerializedName("relation_video_group")
    var relationVideoGroup: String = "",
    @SerializedName("is_cartoon")
    @Deprecated("using cartoon_type")
    var isCartoon: Boolean = false,
    @SerializedName("cartoon_type")
    var cartoonType: Int = 0,
    @SerializedName("gameplay_algorithm")
    var gamePlayAlgorithm: String = "",
    @SerializedName("volume")
    var volume: Float = 0f,
)
