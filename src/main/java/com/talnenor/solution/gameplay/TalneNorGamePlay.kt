package com.talnenor.solution.gameplay

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.ss.android.ugc.cut_ui.MediaItem

/**
 * Runs the template's gameplays over the composed items: silky-speed slots get their picked
 * videos exported again, and the items point at the new files.
 */
class TalneNorGamePlay {
    private val silkySpeedTask by lazy { GamePlaySilkySpeedTask() }

    suspend fun runGamePlay(model: NLEModel, mediaItems: ArrayList<MediaItem>): ArrayList<MediaItem> =
        silkySpeedTask.run(model, mediaItems)

    fun cancel() = silkySpeedTask.cancelTask()
}
