package com.ss.ugc.android.editor.components.music

import com.ss.ugc.android.editor.components.base.api.MusicConfig

/**
 * Holds the music config the music pages read (set when online music is initialised).
 */
class MusicModule private constructor() {
    private var config: MusicConfig? = null

    fun init(config: MusicConfig) {
        this.config = config
    }

    fun getMusicModuleConfig(): MusicConfig? = config

    companion object {
        private val instance = MusicModule()

        @JvmStatic
        fun getInstance(): MusicModule = instance
    }
}
