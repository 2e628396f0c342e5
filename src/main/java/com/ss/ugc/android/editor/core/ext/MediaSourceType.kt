package com.ss.ugc.android.editor.core.ext

/**
 * Where a slot's media came from, stored in its "slot_extra_source_type" extra.
 */
enum class MediaSourceType(val value: Int) {
    UploadFromEditorPro(1)
}
