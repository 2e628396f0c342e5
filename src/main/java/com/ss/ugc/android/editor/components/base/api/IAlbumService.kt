package com.ss.ugc.android.editor.components.base.api

import android.app.Activity
import android.content.Intent
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.volcengine.ck.album.base.AlbumConfig

/**
 * The device album: reads the photos and videos an album pick handed on in an intent.
 */
interface IAlbumService : IService {
    /** The picked media of [intent] in pick order, as [config] allows (null: all); null when it holds none. */
    fun parseIntentData(activity: Activity, intent: Intent?, config: AlbumConfig?): MutableList<EditMedia>?
}
