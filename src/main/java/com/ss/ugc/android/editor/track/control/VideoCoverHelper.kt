package com.ss.ugc.android.editor.track.control

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ss.ugc.android.editor.core.NLEEditorContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the cover picture shown at the head of the main track. */
class VideoCoverHelper(private val editorContext: NLEEditorContext) {
    suspend fun loadVideoCover(path: String): Bitmap? = withContext(Dispatchers.IO) {
        BitmapFactory.decodeFile(path)
    }
}
