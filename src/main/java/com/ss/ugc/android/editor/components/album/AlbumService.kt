/*
 * Serves album result parsing for the album service, narrowing the shared parser's picks by an
 * optional config.
 */
package com.ss.ugc.android.editor.components.album

import android.app.Activity
import android.content.Intent
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.components.base.api.IAlbumService
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.volcengine.ck.album.base.AlbumConfig

/**
 * Reads the album's picks as ActivityResultLauncher does; a config keeps the kinds it enables, up
 * to its maximum count.
 */
@ServiceImpl
class AlbumService : IAlbumService {
    override fun parseIntentData(activity: Activity, intent: Intent?, config: AlbumConfig?): MutableList<EditMedia>? {
        var picked: List<EditMedia> = ActivityResultLauncher.parseIntentData(activity, intent)
        if (config != null) {
            // Filter runs before take, so the cap counts only kept kinds: picks video, image,
            // video with images disabled and a maximum of 1 give just the first video.
            picked = picked.filter { if (it.isVideo) config.videoEnable else config.imageEnable }.take(config.maxSelectCount)
        }
        // An empty result comes back as null, even one that only the filter emptied.
        return picked.toMutableList().takeIf { it.isNotEmpty() }
    }
}
