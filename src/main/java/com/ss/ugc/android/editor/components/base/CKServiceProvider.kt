/*
 * Lookups for the editor's component services, so the playground and screens reach each one by
 * interface instead of holding it. Every property is a getter, so each read asks ServiceManager
 * again and this object stores nothing. getOnlineMusicService builds a new OnlineMusicService on
 * each call while a music config is set, and gives null otherwise.
 */
package com.ss.ugc.android.editor.components.base

import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.components.base.api.IAlgorithmsService
import com.ss.ugc.android.editor.components.base.api.IConsoleBarService
import com.ss.ugc.android.editor.components.base.api.IFullScreenPreviewService
import com.ss.ugc.android.editor.components.base.api.IFunctionBarService
import com.ss.ugc.android.editor.components.base.api.IGamePlayService
import com.ss.ugc.android.editor.components.base.api.IPreviewService
import com.ss.ugc.android.editor.components.base.api.ITemplateService
import com.ss.ugc.android.editor.components.base.api.ITrackService
import com.ss.ugc.android.editor.components.base.api.IVideoCropService
import com.ss.ugc.android.editor.components.music.OnlineMusicService

/**
 * The editor components' services, as registered with ServiceManager (null: none registered).
 */
object CKServiceProvider {
    /**
     * BaseEditorPlayground asks it for its activity's bar on every funcBarController read.
     */
    val functionBarService: IFunctionBarService? get() = ServiceManager.getService(IFunctionBarService::class.java)

    /**
     * When none is registered, the playground skips preview handling at init, and model changes
     * skip the preview.
     */
    val previewService: IPreviewService? get() = ServiceManager.getService(IPreviewService::class.java)

    /**
     * The playground's multiTrackController and trackPanel both come through here, so without it
     * both are null.
     */
    val trackService: ITrackService? get() = ServiceManager.getService(ITrackService::class.java)

    /**
     * Without it, the playground's time and play state updates go nowhere.
     */
    val consoleBarService: IConsoleBarService? get() = ServiceManager.getService(IConsoleBarService::class.java)

    val fullScreenPreviewService: IFullScreenPreviewService?
        get() = ServiceManager.getService(IFullScreenPreviewService::class.java)

    val templateService: ITemplateService? get() = ServiceManager.getService(ITemplateService::class.java)

    val gamePlayService: IGamePlayService? get() = ServiceManager.getService(IGamePlayService::class.java)

    val videoCropService: IVideoCropService? get() = ServiceManager.getService(IVideoCropService::class.java)

    /** The algorithms service (beat tracking, AI matting). */
    @JvmStatic
    fun getAlgorithmsService(): IAlgorithmsService? = ServiceManager.getService(IAlgorithmsService::class.java)

    /** Online music, once the initializer set it up with a music config. */
    @JvmStatic
    fun getOnlineMusicService(): OnlineMusicService? = OnlineMusicService.musicConfig?.let { OnlineMusicService() }
}
