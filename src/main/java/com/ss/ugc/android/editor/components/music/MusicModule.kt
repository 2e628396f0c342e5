package com.ss.ugc.android.editor.components.music

import com.ss.ugc.android.editor.components.base.api.MusicConfig

/**
 * The music pages' view of online music: the config [OnlineMusicService.init] keeps.
 */
class MusicModule private constructor() {

    fun getMusicModuleConfig(): MusicConfig? = OnlineMusicService.musicConfig

    companion object {
        private val instance = MusicModule()

        @JvmStatic
        fun getInstance(): MusicModule = instance
    }
}
