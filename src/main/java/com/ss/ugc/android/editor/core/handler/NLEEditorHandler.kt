/*
 * Gathers the session's edit handlers into one object. Audio calls go to the AudioNLEHandler
 * passed in, or a new one, and track calls go to a TrackNLEHandler built here. AI matting is
 * forwarded by hand because AIMattingNLEHandler implements no interface.
 */
package com.ss.ugc.android.editor.core.handler

import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.IEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.handler.real.AIMattingNLEHandler
import com.ss.ugc.android.editor.core.handler.real.AudioNLEHandler
import com.ss.ugc.android.editor.core.handler.real.BaseNLEHandler
import com.ss.ugc.android.editor.core.handler.real.TrackNLEHandler

/**
 * The editing entry of a session over its model: track edits, audio edits and AI matting.
 */
class NLEEditorHandler(
    editorContext: IEditorContext,
    private val audioHandler: AudioNLEHandler = AudioNLEHandler(editorContext),
    private val aiMattingHandler: AIMattingNLEHandler = AIMattingNLEHandler(editorContext)
) : BaseNLEHandler(editorContext), IAudioNLEHandler by audioHandler,
    ITrackNLEHandler by TrackNLEHandler(editorContext) {

    /**
     * Unlike the delegated methods, commitLevel has no default, so callers must pass null to
     * commit with an undo point.
     */
    fun applyAIMatting(slot: NLETrackSlot, commitLevel: CommitLevel?) =
        aiMattingHandler.applyAIMatting(slot, commitLevel)
}
