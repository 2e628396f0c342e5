package com.ss.ugc.android.editor.main.bottom.panel.audio

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.viewmodel.BaseEditorViewModel
import com.ss.ugc.android.editor.core.NLESupportUtils
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.commitDone
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.utils.EditorCoreUtil
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory

/**
 * Edits of the selected sound: delete, split at the playhead, copy. Each is one undo point.
 */
class AudioViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {

    /** False when no sound is selected. */
    fun deleteAudio(commitLevel: CommitLevel? = null): Boolean {
        nleEditorContext.selectedTrackSlot ?: return false
        return nleEditorContext.editor.deleteVideo(commitLevel = commitLevel).second != null
    }

    fun splitSlot(): Boolean = NLESupportUtils.spiltSlot(nleEditorContext, CommitLevel.DONE)

    /** A copy right after the sound, on its track when there is room, else on a new track above it. */
    fun copySlot(): NLETrackSlot? {
        val slot = nleEditorContext.selectedTrackSlot ?: return null
        val model = nleEditorContext.getNLEModel()
        val track = model.getTrackBySlot(slot) ?: return null
        val copy = NLETrackSlot.dynamicCast(slot.deepClone(true))
        copy.startTime = slot.endTime
        copy.endTime = slot.endTime + slot.duration
        track.addSlot(copy)
        if (track.slots.any { it !== copy && it.startTime < copy.endTime && it.endTime > copy.startTime }) {
            EditorCoreUtil.insertNewTrack(track, copy, track.layer + 1, model)
        }
        nleEditorContext.getNLEEditor().commitDone()
        return copy
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): AudioViewModel =
            EditViewModelFactory.viewModelProvider(activity).get(AudioViewModel::class.java)
    }
}
