package com.bytedance.ies.talnenor.cut_android

import com.google.gson.annotations.SerializedName

/**
 * With no default on fragments there is no no-arg constructor, so Gson may leave alignMode null
 * when absent.
 */
data class TemplateExtra(
    @SerializedName("fragments")
    val fragments: List<VideoFragment>?,
    @SerializedName("align_mode")
    val alignMode: String = "align_canvas",
) {
    companion object {
        const val ALIGN_CANVAS = "align_canvas"
        const val ALIGN_VIDEO = "align_video"
    }
}
