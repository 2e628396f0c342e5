/*
 * Stateless singleton extending CanvasRatio, with exactly one instance per loaded class.
 */
package com.ss.ugc.android.editor.core.api.params

object RATIO_16_9 : CanvasRatio()
