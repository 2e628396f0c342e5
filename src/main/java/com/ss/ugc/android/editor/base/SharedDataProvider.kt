package com.ss.ugc.android.editor.base

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.base.imageloder.IVideoFrameLoader

/**
 * What the parts of one editor screen share: the frame loader of the track thumbnails.
 */
class SharedDataProvider : ViewModel() {
    var videoFrameLoader: IVideoFrameLoader? = null
        private set

    fun setVideoFrameLoader(loader: IVideoFrameLoader) {
        videoFrameLoader = loader
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): SharedDataProvider =
            ViewModelProvider(activity).get(SharedDataProvider::class.java)
    }
}
