package com.ss.ugc.android.editor.main.ui.main

import android.view.View

/**
 * Confirms stopping the keying in progress: the matting of the selected clip is cancelled.
 */
class ShowAiMattingProgressConfirmListener(private val fragment: CKEditorFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.editorContext.selectedTrackSlot?.let { fragment.aiMattingViewModel.cancelAIMattingIfNeed(it) }
    }
}
