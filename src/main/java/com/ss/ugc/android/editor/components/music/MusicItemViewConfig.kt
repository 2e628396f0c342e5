package com.ss.ugc.android.editor.components.music

import androidx.annotation.DrawableRes

/**
 * How a music list shows its rows: local or online music, a wave under the picked row, a play
 * icon while it plays (or no icon at all), and the icon shown otherwise.
 */
class MusicItemViewConfig private constructor(builder: Builder) {
    val isLocalMusic = builder.isLocalMusic
    val enableMusicWave = builder.enableMusicWave
    val usePlayIcon = builder.usePlayIcon
    val hideIconWhenPlayMusic = builder.hideIconWhenPlayMusic
    @DrawableRes
    val placeHolderDrawable = builder.placeHolderDrawable

    class Builder {
        internal var isLocalMusic = false
        internal var enableMusicWave = false
        internal var usePlayIcon = false
        internal var hideIconWhenPlayMusic = false
        internal var placeHolderDrawable = 0

        fun setIsLocalMusic(local: Boolean) = apply { isLocalMusic = local }

        fun setEnableMusicWave(enable: Boolean) = apply { enableMusicWave = enable }

        fun setUsePlayIcon(use: Boolean) = apply { usePlayIcon = use }

        fun setHideIconWhenPlayMusic(hide: Boolean) = apply { hideIconWhenPlayMusic = hide }

        fun setPlaceHolderDrawable(@DrawableRes res: Int) = apply { placeHolderDrawable = res }

        fun build() = MusicItemViewConfig(this)
    }
}
