/*
 * Removes or copies the selected slot of the editing session. Removal edits the model directly,
 * commits it as a done step, then publishes a delete event.
 */
package com.ss.ugc.android.editor.base.viewmodel

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.core.api.CommitLevel
import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.core.event.DeleteSlotEvent
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory

/**
 * Edits the selected sticker or text: removed (with its track once empty) or copied.
 */
class StickerViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {

    fun removeSticker(): Boolean {
        val slot = nleEditorContext.selectedTrackSlot ?: return false
        val model = nleEditorContext.getNLEModel()
        // Finds the owning track by slot uuid. If no track holds the selected slot, it returns
        // false and leaves the selection as it is.
        val track = model.tracks.firstOrNull { t -> t.slots.any { it.uuid == slot.uuid } } ?: return false
        track.removeSlot(slot)
        // An emptied track is dropped from the model, so removal leaves no track without slots.
        if (track.slots.isEmpty()) model.removeTrack(track)
        // The selection is cleared before committing, and the delete event carrying the removed
        // slot is set only after the commit.
        nleEditorContext.selectedTrackSlot = null
        nleEditorContext.selectedTrack = null
        nleEditorContext.done()
        nleEditorContext.setVariable("delete_slot_event", DeleteSlotEvent(slot, NLETrackType.STICKER))
        return true
    }

    fun copySlot() {
        // Copying is left entirely to the editor's slotCopy, committed at level DONE.
        nleEditorContext.editor.slotCopy(CommitLevel.DONE)
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): StickerViewModel =
            EditViewModelFactory.viewModelProvider(activity).get(StickerViewModel::class.java)
    }
}
