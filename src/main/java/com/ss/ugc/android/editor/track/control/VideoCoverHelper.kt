package com.ss.ugc.android.editor.track.control

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the cover picture shown at the head of the main track: the cover chosen on the cover page
 * (the model's cover snapshot), else the picture at [path] or its video's first frame.
 */
class VideoCoverHelper(private val editorContext: NLEEditorContext) {
    suspend fun loadVideoCover(path: String): Bitmap? {
        val snapshot = editorContext.getNLEModel().cover?.snapshot?.resourceFile
        return withContext(Dispatchers.IO) {
            if (!snapshot.isNullOrBlank()) BitmapFactory.decodeFile(snapshot)
            else BitmapFactory.decodeFile(path) ?: EditorCoreUtil.videoFrameAt(path, 0)
        }
    }
}
