package com.ss.ugc.android.editor.components.base

import android.app.Activity
import android.content.Intent
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.volcengine.ck.album.base.ClipMediaItem

/**
 * Screens started for a result and the reading of what they give back.
 */
object ActivityResultLauncher {

    /** The album's result: the picked media as a list of ClipMediaItem, in the order picked. */
    const val EXTRA_SELECTED_MEDIA = "extra_selected_media"

    /**
     * The media the album gave back, each with its path and whether it is a video; empty when
     * nothing was picked or the album was left.
     */
    @JvmStatic
    fun parseIntentData(activity: Activity, data: Intent?): MutableList<EditMedia> {
        val items = data?.getParcelableArrayListExtra<ClipMediaItem>(EXTRA_SELECTED_MEDIA)
            ?: return mutableListOf()
        return items.mapTo(mutableListOf()) { EditMedia(it.path, it.isVideo) }
    }
}
