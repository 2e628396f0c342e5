package com.ss.ugc.android.editor.components.base.data

/**
 * How far an AI matting run is, as a part of 1.
 */
data class AiMattingProgressState(val slotMattingProgress: Float)
