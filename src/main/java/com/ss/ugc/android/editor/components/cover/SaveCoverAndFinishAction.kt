/*
 * Saves the cover model and the local cover image, disables the model's cover, commits the editor
 * context with done, and then closes the activity, in that order.
 */
package com.ss.ugc.android.editor.components.cover

import com.ss.ugc.android.editor.core.done
import com.ss.ugc.android.editor.core.getNLEModel

class SaveCoverAndFinishAction constructor(private val activity: VideoCoverActivity) {

    suspend fun saveAndFinish() {
        activity.videoCoverViewModel.saveCoverModel()
        activity.coverHelper.saveCoverToLocal()
        activity.editorContext.getNLEModel().cover?.setEnable(false) // 重置
        activity.editorContext.done()
        activity.finish()
    }
}
