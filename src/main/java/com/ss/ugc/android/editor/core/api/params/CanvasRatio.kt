package com.ss.ugc.android.editor.core.api.params

/**
 * The canvas ratio a project is set to: ORIGINAL (the first media's) or one of the RATIO_* objects.
 */
sealed class CanvasRatio
