package com.ss.ugc.android.editor.preview.material

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.preview.editor.IMaterialEditor

/**
 * A kind of thing edited on the preview (video, sticker, mask, chroma …): which slots it takes and
 * the editor that edits them.
 */
interface IMaterial {
    val editor: IMaterialEditor

    /** Whether [slot] of [track] is this material's. */
    fun accept(track: NLETrack, slot: NLETrackSlot): Boolean

    /** Whether a move / scale / rotate of it ends in an undo point. */
    fun canCommitDoneWhenOperationFinish(): Boolean = true
}
