package com.ss.ugc.android.editor.components.base

import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.components.base.api.IAlgorithmsService
import com.ss.ugc.android.editor.components.music.OnlineMusicService

/**
 * The editor components' services, as registered with ServiceManager (null: none registered).
 */
object CKServiceProvider {
    /** The algorithms service (beat tracking, AI matting). */
    @JvmStatic
    fun getAlgorithmsService(): IAlgorithmsService? = ServiceManager.getService(IAlgorithmsService::class.java)

    /** Online music, once the initializer set it up with a music config. */
    @JvmStatic
    fun getOnlineMusicService(): OnlineMusicService? = OnlineMusicService.musicConfig?.let { OnlineMusicService() }
}
