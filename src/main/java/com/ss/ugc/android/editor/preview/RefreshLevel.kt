package com.ss.ugc.android.editor.preview

/**
 * How far a material change reaches: redraw the frame only, commit the model, or commit and record
 * an undo point.
 */
enum class RefreshLevel {
    REFRESH,
    COMMIT,
    DONE
}
