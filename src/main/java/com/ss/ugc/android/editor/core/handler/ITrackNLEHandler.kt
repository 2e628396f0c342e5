/*
 * Declares the video-track edits that NLEEditorHandler forwards to a TrackNLEHandler: importing
 * media, moving and trimming slots, splitting, copying, deleting, transforms, speed, reversing,
 * freezing, cropping and masking. Nearly every edit takes an optional CommitLevel, so a caller can
 * chain several edits at NONE and commit once at the end. Speed and reverse results come back
 * through listener objects rather than return values.
 */
package com.ss.ugc.android.editor.core.handler

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.api.params.ChangeCurveSpeedParam
import com.ss.ugc.android.editor.core.api.params.ChangeSpeedParam
import com.ss.ugc.android.editor.core.api.params.CropParam
import com.ss.ugc.android.editor.core.api.params.EditMedia
import com.ss.ugc.android.editor.core.api.params.ImageCoverParam
import com.ss.ugc.android.editor.core.api.params.ImportParam
import com.ss.ugc.android.editor.core.api.params.MaskParam
import com.ss.ugc.android.editor.core.api.params.StateCode

/**
 * Edits of video tracks and slots. Most act on the selected slot; a null commitLevel applies the
 * edit and records an undo point.
 */
interface ITrackNLEHandler {
    /**
     * Builds the main track from the picked media.
     */
    fun initMainTrack(selectedMedias: List<EditMedia>)

    fun addMediaToMainTrack(selectedMedias: List<EditMedia>, param: ImportParam)

    fun addMediaToSubTrack(selectedMedia: EditMedia, param: ImportParam): NLETrackSlot?

    fun replaceMediaForSlot(selectedMedias: List<EditMedia>): Boolean

    /**
     * The indices match the fromIndex and toIndex carried by MainTrackSlotMoveEvent.
     */
    fun moveMainTrackSlot(nleTrackSlot: NLETrackSlot, fromIndex: Int, toIndex: Int, commitLevel: CommitLevel? = null)

    fun clipMainTrackSlot(slot: NLETrackSlot, start: Int, duration: Int, side: Int, commitLevel: CommitLevel? = null)

    fun moveTrackSlot(
        fromTrackIndex: Int,
        toTrackIndex: Int,
        slot: NLETrackSlot,
        newStart: Long,
        curPosition: Long,
        newDuration: Long,
        isInsert: Boolean,
        commitLevel: CommitLevel? = null
    )

    /**
     * The start shift and duration are in microseconds, as in TrackSlotClipEvent.
     */
    fun clipTrackSlot(slot: NLETrackSlot, startTimeDiff: Long, duration: Long, commitLevel: CommitLevel? = null)

    fun closeOriVolume(isAllMute: Boolean, commitLevel: CommitLevel? = null)

    fun slotCopy(commitLevel: CommitLevel? = null): NLETrackSlot?

    fun switchMainTrackSlotToPipTrack(commitLevel: CommitLevel? = null)

    fun switchPipTrackSlotToMainTrack(commitLevel: CommitLevel? = null)

    fun splitVideo(commitLevel: CommitLevel? = null): Boolean

    /**
     * Progress, success and failure arrive through the listener's callbacks, which run on the main
     * thread; cancelReverse is the counterpart.
     */
    fun reversePlay(listener: IReverseListener?)

    fun cancelReverse()

    fun changeVolume(volume: Float, commitLevel: CommitLevel? = null)

    fun changeAlpha(alpha: Float, commitLevel: CommitLevel? = null)

    /**
     * Returns the track and slot as a pair.
     */
    fun deleteVideo(slot: NLETrackSlot? = null, commitLevel: CommitLevel? = null): Pair<NLETrack?, NLETrackSlot?>

    fun rotate(commitLevel: CommitLevel? = null): Boolean

    fun mirror(commitLevel: CommitLevel? = null): Boolean

    /**
     * This suspends, so it must be called from a coroutine; the StateCode says whether a slot was
     * selected.
     */
    suspend fun freezeFrame(freezeTime: Int, commitLevel: CommitLevel? = null): StateCode

    fun importImageCover(param: ImageCoverParam, commitLevel: CommitLevel? = null)

    /**
     * The param's listener hears the applied speed and tone through onChanged(speed, changeTone).
     */
    fun changeSpeed(param: ChangeSpeedParam, commitLevel: CommitLevel? = null)

    /**
     * A curve is reported through the no-argument onChanged instead.
     */
    fun changeCurveSpeed(param: ChangeCurveSpeedParam, commitLevel: CommitLevel? = null)

    fun getVideoAbsSpeed(): Float

    fun crop(param: CropParam, commitLevel: CommitLevel? = null)

    /**
     * Null fields in MaskParam keep the mask's current values.
     */
    fun mask(param: MaskParam, commitLevel: CommitLevel? = null)
}
