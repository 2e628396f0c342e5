package com.ss.ugc.android.editor.base.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory

/**
 * The stickers of the preview: the controls' requests, the gesture state, and the stickers of a
 * restored draft brought onto the preview.
 */
class PreviewStickerViewModel(activity: FragmentActivity) : BaseEditorViewModel(activity) {
    val stickerUIViewModel: StickerUIViewModel = ViewModelProvider(activity).get(StickerUIViewModel::class.java)

    val gestureViewModel: StickerGestureViewModel = ViewModelProvider(activity).get(StickerGestureViewModel::class.java)

    /** Commits the restored model so its stickers are drawn on the preview. */
    fun restoreInfoSticker() {
        nleEditorContext.getNLEEditor().commit()
    }

    companion object {
        @JvmStatic
        fun get(activity: FragmentActivity): PreviewStickerViewModel =
            EditViewModelFactory.viewModelProvider(activity).get(PreviewStickerViewModel::class.java)
    }
}
