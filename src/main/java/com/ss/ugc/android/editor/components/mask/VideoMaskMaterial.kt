package com.ss.ugc.android.editor.components.mask

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.isVideoTrack
import com.ss.ugc.android.editor.preview.material.IMaterial

/**
 * The mask of a video clip on the preview, edited while the mask panel has it enabled.
 */
class VideoMaskMaterial : IMaterial {
    override val editor = VideoMaskMaterialEditor()

    private var enabled = false

    fun enable(enable: Boolean) {
        enabled = enable
    }

    override fun accept(track: NLETrack, slot: NLETrackSlot): Boolean = enabled && track.isVideoTrack()
}
