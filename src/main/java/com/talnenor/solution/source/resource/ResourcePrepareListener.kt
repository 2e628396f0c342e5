/*
 * Reports how a template's resources are prepared: progress, then either the media and text items
 * with the prepared model, or an error code.
 */
package com.talnenor.solution.source.resource

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

interface ResourcePrepareListener {
    fun onProgress(progress: Float)

    fun onSuccess(mediaItemList: ArrayList<MediaItem>, textItemList: ArrayList<TextItem>, model: NLEModel)

    fun onError(code: Int, message: String?)
}
