package com.ss.ugc.android.editor.components.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.IAlbumService
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.talnenor.ui.gallery.album.model.MediaData

/**
 * Reads the album's picks (MediaData of the gallery) as the editor's media; entries that are
 * neither photo nor video are left out.
 */
@ServiceImpl
class AlbumService : IAlbumService {
    override fun parseIntentData(activity: Activity, intent: Intent?, extras: Bundle?): MutableList<EditMedia>? {
        val picked = intent?.getParcelableArrayListExtra<MediaData>(IAlbumService.EXTRA_SELECTED_MEDIA)
            ?: extras?.getParcelableArrayList<MediaData>(IAlbumService.EXTRA_SELECTED_MEDIA)
            ?: return null
        return picked.filter { it.isVideo || it.isImage }
            .map { EditMedia(it.path, it.isVideo) }
            .toMutableList()
            .takeIf { it.isNotEmpty() }
    }
}
