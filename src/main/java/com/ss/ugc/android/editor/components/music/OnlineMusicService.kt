package com.ss.ugc.android.editor.components.music

import com.ss.ugc.android.editor.components.base.api.MusicConfig

/**
 * Online music: init keeps the config the music screens fetch with.
 */
class OnlineMusicService {

    fun init(config: MusicConfig) {
        musicConfig = config
    }

    companion object {
        var musicConfig: MusicConfig? = null
            private set
    }
}
