package com.ss.ugc.android.editor.track

import com.ss.ugc.android.editor.track.widget.FrameScroller
import com.ss.ugc.android.editor.track.widget.OnScrollStateChangeListener
import com.ss.ugc.android.editor.track.widget.TrackConfig

/** Redraws the main track when frames have arrived. */
internal fun videoFrameCacheCallback(panel: SingleVideoTrackPanel): () -> Unit = {
    panel.videoTrackHolder?.updateScrollX(panel.findViewById<FrameScroller>(R.id.frameScroller)?.scrollX ?: 0, false, true)
}

/**
 * Loads thumbnails only while the scroll is slow enough, and when the finger leaves, hands the
 * final position (px) to [onUp].
 */
internal fun SingleVideoTrackPanel.videoFrameScrollListener(onUp: (Int) -> Unit): OnScrollStateChangeListener =
    object : OnScrollStateChangeListener {
        private var lastTime = 0L

        override fun onScrolling(scrollX: Int, deltaX: Int) {
            val now = System.currentTimeMillis()
            val interval = if (lastTime == 0L) 1L else maxOf(1L, now - lastTime)
            lastTime = now
            if (fluencyHelper.onScroll(deltaX.toFloat() / interval)) videoTrackHolder?.updateScrollX(scrollX, true)
        }

        override fun onUpUuid(timestamp: Int) {
            videoTrackHolder?.updateScrollX(timestamp, false, true)
            onUp(timestamp)
        }
    }

/** After the first model: tells the listener where the play head is. */
internal fun SingleVideoTrackPanel.firstModelUpdate(): () -> Unit = {
    val info = getCurrentSlotInfo()
    trackPanelActionListener?.onVideoPositionChanged(SeekInfo(info.playTime))
    videoTrackHolder?.updateScrollX((info.playTime / 1000 * TrackConfig.PX_MS).toInt(), false, true)
}
