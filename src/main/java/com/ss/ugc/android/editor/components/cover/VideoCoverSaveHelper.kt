/*
 * Saves the current cover picture as a PNG file, points the model's cover snapshot at that file
 * and commits the change.
 */
package com.ss.ugc.android.editor.components.cover

import android.content.Context
import android.graphics.Bitmap
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceNode
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.commit
import com.ss.ugc.android.editor.core.getNLEModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the chosen cover's picture to a file that becomes the model's cover snapshot, and tells the editor. */
class VideoCoverSaveHelper(
    private val context: Context,
    private val editorContext: NLEEditorContext,
    private val viewModel: VideoCoverViewModel
) {
    suspend fun saveCoverToLocal() {
        // With no picture loaded yet, nothing is written or committed.
        val bitmap = viewModel.coverBitmap.value ?: return
        val file = withContext(Dispatchers.IO) {
            // A timestamped name gives each save its own file under filesDir/cover.
            File(File(context.filesDir, "cover").apply { mkdirs() }, "cover_${System.currentTimeMillis()}.png").also { file ->
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
        // If the model has no cover, the snapshot is not set, yet the commit below still runs.
        editorContext.getNLEModel().cover?.snapshot = NLEResourceNode().apply {
            resourceFile = file.absolutePath
            resourceType = NLEResType.IMAGE
        }
        editorContext.commit()
    }
}
