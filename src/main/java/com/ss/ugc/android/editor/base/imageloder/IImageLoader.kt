package com.ss.ugc.android.editor.base.imageloder

import android.content.Context
import android.graphics.Bitmap

/**
 * Loads pictures (or a video's first frame) for the editor; set in EditorConfig.
 */
interface IImageLoader {
    /** Blocks until loaded; null when [path] can't be read. Not on the main thread. */
    fun loadBitmapSync(context: Context, path: String, option: ImageOption): Bitmap?
}
