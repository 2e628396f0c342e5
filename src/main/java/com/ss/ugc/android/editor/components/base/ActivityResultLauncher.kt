package com.ss.ugc.android.editor.components.base

import android.app.Activity
import android.content.Intent
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.components.base.api.IAlbumService
import com.ss.ugc.android.editor.core.api.params.EditMedia

/**
 * Screens started for a result and the reading of what they give back.
 */
object ActivityResultLauncher {

    /**
     * The media the album gave back (read by the album service), each with its path and whether it
     * is a video; empty when nothing was picked or the album was left.
     */
    @JvmStatic
    fun parseIntentData(activity: Activity, data: Intent?): MutableList<EditMedia> =
        ServiceManager.getService(IAlbumService::class.java)?.parseIntentData(activity, data, null) ?: mutableListOf()
}
