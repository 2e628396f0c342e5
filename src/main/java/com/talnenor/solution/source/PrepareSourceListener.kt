package com.talnenor.solution.source

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem

/**
 * Template prepare: progress 0..100, then the template's media and text slots and its model.
 */
interface PrepareSourceListener {
    fun onProgress(progress: Float)

    fun onSuccess(mediaItemList: ArrayList<MediaItem>?, textItemList: ArrayList<TextItem>?, model: NLEModel)

    fun onError(code: Int, message: String?)
}
