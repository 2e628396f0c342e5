package com.ss.ugc.android.editor.core.handler

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.handler.real.AIMattingNLEHandler
import com.ss.ugc.android.editor.core.handler.real.BaseNLEHandler

/**
 * The editing entry of a session over its model: AI matting so far.
 */
class NLEEditorHandler(
    editorContext: IEditorContext,
    private val aiMattingHandler: AIMattingNLEHandler = AIMattingNLEHandler(editorContext)
) : BaseNLEHandler(editorContext) {

    fun applyAIMatting(slot: NLETrackSlot, commitLevel: CommitLevel?) =
        aiMattingHandler.applyAIMatting(slot, commitLevel)
}
