package com.ss.ugc.android.editor.components.base.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.core.api.params.EditMedia

/**
 * The device album: reads the photos and videos an album pick handed on in an intent.
 */
interface IAlbumService : IService {
    /** The picked media of [intent] in pick order; null when it holds none. */
    fun parseIntentData(activity: Activity, intent: Intent?, extras: Bundle?): MutableList<EditMedia>?

    companion object {
        /** The picked media, an ArrayList of com.talnenor.ui.gallery.album.model.MediaData. */
        const val EXTRA_SELECTED_MEDIA = "extra_album_selected_media"
    }
}
