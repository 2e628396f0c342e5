package com.bytedance.ies.cutsame.prepare

import android.content.Context
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager
import java.io.File

/**
 * Folders the media prepare step writes into.
 */
object PathHelper {
    /** The media cache folder of the template files, created when missing. */
    fun checkWorkSpace(context: Context): String =
        TemplateFilesManager.getBaseDir(context, TemplateFilesManager.Directory.MEDIA_CACHE)

    fun reversePath(context: Context, item: PrepareMediaItem): String =
        File(checkWorkSpace(context), "reverse_${TemplateFilesManager.digestStringSafe(item.path + item.sourceStartTime + item.duration)}.mp4").path
}
