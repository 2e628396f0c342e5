package com.talnenor.solution.source

import com.ss.android.ugc.cut_ui.MediaItem

/**
 * Compose of picked media into a template: progress 0..100, then the items to play.
 */
interface ComposeSourceListener {
    fun onProgress(progress: Int)

    fun onSuccess(mediaItemList: ArrayList<MediaItem>)

    fun onError(code: Int, message: String?)
}
