/*
 * A data class that holds, as read-only values, the layout state of the sub-track area: the track
 * state, the main-track and group top margins, the picture-in-picture bottom margin, and flags and
 * per-type top margins that default when callers omit them.
 */
package com.ss.ugc.android.editor.track.data

import com.ss.ugc.android.editor.track.TrackState

data class SubTrackTypeState(
    val trackState: TrackState,
    /*主轨道顶部布局位置（实时）*/
    val mainTrackTopMargin: Float,
    val subTrackGroupTopMargin: Float,
    val pipTinySnapBottomMargin: Float,

    val isSubTrackEmpty: Boolean = true,
    /*是否是录制后*/
    val AfterRecording: Boolean = false,
    //根据子轨道类型设置对应的topMargin值
    val musicTinyTrackTopMargin: Float = 0f,
    val textTinyTrackTopMargin: Float = 0f,
    val stickerTinyTrackTopMargin: Float = 0f
)
