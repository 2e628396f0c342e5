package com.ss.ugc.android.editor.components.music.fragment

import com.ss.ugc.android.editor.base.network.NetException

/**
 * A music page's parent, told when a sub-page's list has loaded or failed to.
 */
interface ILoadMusicListState {
    fun onFetchMusicListCompleted()

    fun onFetchMusicListFailed(ex: NetException)
}
