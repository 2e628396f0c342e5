package com.bytedance.creativex.mediaimport.view.internal.scroller

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ss.android.ugc.tools.CukaieManifest

/** Pauses and resumes image loading, e.g. while the list flies by. */
interface ImageLoadingSwitcher {
    fun pause()
    fun resume()
}

object GlideLoadingSwitcher : ImageLoadingSwitcher {
    override fun pause() = Glide.with(CukaieManifest.getAppContext()).pauseRequests()
    override fun resume() = Glide.with(CukaieManifest.getAppContext()).resumeRequests()
}

/** Loads no images while the list is flung, and resumes once it settles or is dragged. */
class PauseImageLoadingScrollListener(private val switcher: ImageLoadingSwitcher) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) switcher.pause() else switcher.resume()
    }
}
