package com.ss.ugc.android.editor.components.music

import androidx.fragment.app.Fragment
import com.ss.ugc.android.editor.components.base.api.MusicConfig
import com.ss.ugc.android.editor.components.music.fragment.OnlineMusicFragment

/**
 * Online music: init keeps the config the music screens fetch with; the music page lists the
 * fetcher's collections.
 */
class OnlineMusicService {

    fun init(config: MusicConfig) {
        musicConfig = config
    }

    fun showMusicPageFragment(): Fragment = OnlineMusicFragment()

    companion object {
        var musicConfig: MusicConfig? = null
            private set
    }
}
