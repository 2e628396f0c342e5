package com.ss.ugc.android.editor.core.handler.real

import android.content.Context
import com.bytedance.ies.nle.editor_jni.NLEAIMatting
import com.bytedance.ies.nle.editor_jni.NLESegmentAIMatting
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import java.io.File

/**
 * AI matting (cutting the person out of a clip). Results are kept in a workspace per media file.
 */
class AIMattingNLEHandler(editorContext: IEditorContext) : BaseNLEHandler(editorContext) {

    /** Puts matting over the whole clip of [slot], working in its file's workspace. */
    fun applyAIMatting(slot: NLETrackSlot, commitLevel: CommitLevel?) {
        val context = editorContext.activity ?: return
        val path = slot.mainSegment?.resource?.resourceFile ?: return
        slot.aiMatting = NLEAIMatting().apply {
            startTime = slot.startTime
            endTime = slot.measuredEndTime
            segment = NLESegmentAIMatting().apply {
                workSpace = getAiMattingWorkSpace(context, path)
            }
        }
        executeCommit(commitLevel)
    }

    companion object {
        /** The folder matting results for [path] go to, made on first use. */
        @JvmStatic
        fun getAiMattingWorkSpace(context: Context, path: String): String {
            val dir = File(context.filesDir, "ai_matting/" + Integer.toHexString(path.hashCode()))
            dir.mkdirs()
            return dir.absolutePath
        }
    }
}
