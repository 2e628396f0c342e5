package com.ss.ugc.android.editor.core.api

/**
 * How far an edit is applied: NONE leaves it pending (the caller commits later), COMMIT applies
 * it to the preview, DONE applies it and records an undo point.
 */
enum class CommitLevel {
    NONE,
    COMMIT,
    DONE
}
