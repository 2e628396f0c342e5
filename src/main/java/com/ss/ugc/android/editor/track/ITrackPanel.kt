/*
 * Declares what a timeline panel offers its controller: feeding it the model and the play
 * position, selecting slots and reading the one under the play head, switching which sub tracks
 * show, and driving audio recording.
 */
package com.ss.ugc.android.editor.track

import android.graphics.Bitmap
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLEVideoAnimation
import com.ss.ugc.android.editor.track.widget.TrackStyle

/**
 * A timeline view of the model's tracks.
 */
interface ITrackPanel {
    /**
     * The default body ignores the update, so a panel that draws its tracks from other state need
     * not override it.
     */
    fun updateNLEModel(nleModel: NLEModel, mode: Int = 0) {}
    fun setActionListener(listener: TrackPanelActionListener)
    fun updatePlayState(playState: PlayPositionState, isFromUser: Boolean = false)
    fun unSelectCurrentSlot()
    fun selectCurrentSlot(style: TrackStyle)
    fun getCurrentSlotInfo(): CurrentSlotInfo
    fun compressSubTrack(compress: Boolean)
    fun selectSlot(nleTrackSlot: NLETrackSlot, style: TrackStyle = TrackStyle.CLIP)
    fun unSelectTransition()
    fun setCoverImage(bitmap: Bitmap)
    fun switchUIState(state: TrackState)
    fun setActive(booleanActive: Boolean)
    fun setSelectTrackStyle(style: TrackStyle)
    fun getSelectTrackStyle(track: NLETrack?): TrackStyle
    fun startRecordAudio(position: Long, recordLayer: Int)
    fun stopRecordAudio()
    fun updateRecordWavePoint(recordWavePoints: MutableList<Float>)
    fun adjustAnimation(animation: NLEVideoAnimation)
}
