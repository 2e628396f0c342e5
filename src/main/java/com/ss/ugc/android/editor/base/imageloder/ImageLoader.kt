package com.ss.ugc.android.editor.base.imageloder

import android.content.Context
import android.graphics.Bitmap
import com.ss.ugc.android.editor.base.EditorSDK

/**
 * The editor's picture loading, through the loader set in EditorSDK's config.
 */
object ImageLoader {
    @JvmStatic
    fun loadBitmapSync(context: Context, path: String?, option: ImageOption): Bitmap? {
        if (path.isNullOrEmpty()) return null
        val loader = checkNotNull(EditorSDK.getInstance().config.imageLoader) { "no image loader configured" }
        return loader.loadBitmapSync(context, path, option)
    }
}
