/*
 * Loads the picture at a path as a Bitmap through Glide and blocks until it is decoded, applying
 * the option's fit mode and target size.
 */
package com.ss.ugc.android.editor.main.init

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.ss.ugc.android.editor.base.imageloder.IImageLoader
import com.ss.ugc.android.editor.base.imageloder.ImageOption

/**
 * Pictures (and a video's frame) through Glide, sized and fitted as the option says.
 */
class GlideImageLoader : IImageLoader {
    override fun loadBitmapSync(context: Context, path: String, option: ImageOption): Bitmap? {
        var request = Glide.with(context).asBitmap().load(path)
        // Any other scale type applies no transformation, so the bitmap keeps its own framing.
        request = when (option.scaleType) {
            ImageView.ScaleType.CENTER_CROP -> request.centerCrop()
            ImageView.ScaleType.CENTER_INSIDE -> request.centerInside()
            ImageView.ScaleType.FIT_CENTER -> request.fitCenter()
            else -> request
        }
        // A width or height of zero or less asks for the source's own size in that dimension.
        val width = if (option.width > 0) option.width else Target.SIZE_ORIGINAL
        val height = if (option.height > 0) option.height else Target.SIZE_ORIGINAL
        // get() waits on the calling thread for the load and throws if the load fails.
        return request.submit(width, height).get()
    }
}
