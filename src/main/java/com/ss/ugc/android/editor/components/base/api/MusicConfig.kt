package com.ss.ugc.android.editor.components.base.api

import com.ss.ugc.android.editor.base.music.IMusicFetcher

/**
 * Online music: where the music lists come from, whether the music pages swipe, and how many
 * pieces of music the user may pick.
 */
class MusicConfig private constructor(builder: Builder) {
    val musicFetcher: IMusicFetcher? = builder.musicFetcher
    val disableSwiping: Boolean = builder.disableSwiping
    val maxSelectMusicCount: Int = builder.maxSelectMusicCount

    class Builder {
        internal var musicFetcher: IMusicFetcher? = null
        internal var disableSwiping = false
        internal var maxSelectMusicCount = 20

        fun musicFetcher(fetcher: IMusicFetcher) = apply { musicFetcher = fetcher }

        fun disableSwiping(disable: Boolean) = apply { disableSwiping = disable }

        fun maxSelectMusicCount(count: Int) = apply { maxSelectMusicCount = count }

        fun build() = MusicConfig(this)
    }
}
