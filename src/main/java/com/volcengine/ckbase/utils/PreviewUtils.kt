package com.volcengine.ckbase.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object PreviewUtils {

    /**
     * Opens an exported video in the system's video player, shared through the app's
     * FileProvider.
     */
    fun previewExportVideo(context: Context, videoPath: String) {
        val uri = FileProvider.getUriForFile(context, AppUtils.fileProviderAuthority, File(videoPath))
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
