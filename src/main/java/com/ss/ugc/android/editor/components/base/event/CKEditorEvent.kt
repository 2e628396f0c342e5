package com.ss.ugc.android.editor.components.base.event

import com.ss.ugc.android.editor.core.utils.DLog

/**
 * Milestones of the editor screen, written to the log.
 */
object CKEditorEvent {
    private const val TAG = "CKEditorEvent"

    /** The preview drew its first frame. */
    @JvmStatic
    fun editorFirstFrame() {
        DLog.d(TAG, "editor first frame")
    }
}
