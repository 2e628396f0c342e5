/*
 * Singleton CanvasRatio subtype, so a check against it compares object identity.
 */
package com.ss.ugc.android.editor.core.api.params

object ORIGINAL : CanvasRatio()
