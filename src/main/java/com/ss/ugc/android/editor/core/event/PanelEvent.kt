package com.ss.ugc.android.editor.core.event

/**
 * A bottom panel opened or closed.
 */
data class PanelEvent(val panel: Panel, val state: State) {
    enum class Panel { STICKER, TEXT, VIDEO_MASK, CHROMA_MATTING, COVER }

    enum class State { OPEN, CLOSE }
}
