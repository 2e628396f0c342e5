package com.ss.ugc.android.editor.main.bottom.panel.audio

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.api.CommitLevel

/**
 * Edits of the selected audio slot through the activity's editor: delete, split at the playhead,
 * copy after itself.
 */
class AudioViewModel(private val editorContext: NLEEditorContext) : ViewModel() {

    /** Removes the selected audio slot (its track too when it was the last one); false if none. */
    fun deleteAudio(commitLevel: CommitLevel? = null): Boolean =
        editorContext.editor.deleteVideo(null, commitLevel).second != null

    fun splitSlot(): Boolean = editorContext.editor.splitVideo(CommitLevel.DONE)

    fun copySlot() = editorContext.editor.slotCopy(CommitLevel.DONE)

    companion object {
        fun get(activity: FragmentActivity): AudioViewModel =
            ViewModelProvider(activity, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    AudioViewModel(ContextProvider.get(activity)) as T
            }).get(AudioViewModel::class.java)
    }
}
