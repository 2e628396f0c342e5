package com.ss.ugc.android.editor.components.base.api

import com.ss.ugc.android.editor.base.music.IMusicFetcher

/**
 * Online music: where the music lists come from.
 */
class MusicConfig private constructor(builder: Builder) {
    val musicFetcher: IMusicFetcher? = builder.musicFetcher

    class Builder {
        internal var musicFetcher: IMusicFetcher? = null

        fun musicFetcher(fetcher: IMusicFetcher) = apply { musicFetcher = fetcher }

        fun build() = MusicConfig(this)
    }
}
