/*
 * Holds one thumbnail cache for the screen, created on first use and run in the view model's
 * coroutine scope, together with the drop-frame requests registered against it. refreshFrameCache
 * asks the cache to prepare each request's frames. When the cache signals a finished load, every
 * registered request is notified so it can redraw.
 */
package com.ss.ugc.android.editor.track.viewmodels

import android.graphics.Bitmap
import android.util.Size
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ss.ugc.android.editor.track.frame.VideoFrameCache
import com.ss.ugc.android.editor.track.widget.TrackConfig
import com.ss.ugc.android.editor.track.widget.drop.DropFrameRequest

/**
 * The activity's shared thumbnail cache, and the frame requests waiting on it.
 */
class FrameCacheViewModel : ViewModel() {
    private val requests = mutableListOf<DropFrameRequest>()
    private val cache by lazy {
        VideoFrameCache(viewModelScope.coroutineContext, Size(TrackConfig.THUMB_WIDTH, TrackConfig.THUMB_HEIGHT)) {
            // Iterates a copy, so a request may add or remove itself while it is being notified.
            requests.toList().forEach { it.notifyLoadFinish() }
        }
    }

    fun getFrameBitmap(path: String, time: Int, lastModify: Long): Bitmap? = cache.mainThreadGet(path, time, lastModify)

    fun addFrameRequest(request: DropFrameRequest) {
        requests.add(request)
    }

    fun removeFrameRequest(request: DropFrameRequest) {
        requests.remove(request)
    }

    /** Queues the frames every request needs. */
    fun refreshFrameCache() {
        requests.forEach { cache.prepare(it.frames()) }
    }

    fun releaseJob() {
        cache.release()
    }
}
