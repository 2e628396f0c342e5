package com.bytedance.ies.talnenor.cut_android

import com.google.gson.annotations.SerializedName

/**
 * With a default on every parameter there is a no-arg constructor, so Gson keeps the alignMode
 * default when absent.
 */
data class TemplateExtra(
    @SerializedName("fragments")
    val fragments: List<VideoFragment>? = null,
    @SerializedName("align_mode")
    val alignMode: String = "align_canvas",
) {
    companion object {
        const val ALIGN_CANVAS = "align_canvas"
        const val ALIGN_VIDEO = "align_video"
    }
}
