package com.ss.ugc.android.editor.main.bottom.panel.chromakey

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.isVideoTrack
import com.ss.ugc.android.editor.preview.editor.IMaterialEditor
import com.ss.ugc.android.editor.preview.material.IMaterial

/**
 * The video clip being keyed while the chroma panel is open: it holds the preview's edit mode, so
 * the clip is not moved by gestures meanwhile (the panel's own controls set the key).
 */
class ChromaMaterial : IMaterial {
    override val editor: IMaterialEditor = object : IMaterialEditor {}

    private var enabled = false

    fun enable(enable: Boolean) {
        enabled = enable
    }

    override fun accept(track: NLETrack, slot: NLETrackSlot): Boolean = enabled && track.isVideoTrack()
}
