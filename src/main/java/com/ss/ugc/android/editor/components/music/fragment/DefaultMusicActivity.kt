/*
 * Hosts DefaultMusicFragment in this activity's root view and finishes the activity on either of
 * two LiveDataBus events: a non-null selected audio under "key_add_audio", or any value under
 * "finishDefaultMusic".
 */
package com.ss.ugc.android.editor.components.music.fragment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.core.utils.LiveDataBus

/**
 * 当该模块单独使用时，会先进入 [DefaultMusicActivity], 然后在 [MusicListFragment.musicListAdapter] 通过
 * [LiveDataBus] 通知该界面要关闭
 */
internal class DefaultMusicActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_music_activity)
        supportFragmentManager.beginTransaction().add(R.id.rootview, DefaultMusicFragment()).commit()
        // Both observers are tied to this activity's lifecycle, so they stop receiving once it is
        // destroyed.
        LiveDataBus.getInstance().with("key_add_audio", SelectedMusicInfo::class.java).observe(this, Observer {
            if (it != null) finish()
        })

        // The posted Boolean is ignored, so even false finishes the activity.
        LiveDataBus.getInstance().with("finishDefaultMusic", Boolean::class.java)
            .observe(this) { finish() }
    }
}
