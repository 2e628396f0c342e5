package com.ss.ugc.android.editor.preview.material

/**
 * A kind of thing edited on the preview (video, sticker, mask, chroma …).
 */
interface IMaterial {
    /** Whether a move / scale / rotate of it ends in an undo point. */
    fun canCommitDoneWhenOperationFinish(): Boolean = true
}
