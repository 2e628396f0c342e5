package com.ss.ugc.android.editor.main.previewmaterial

import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.isVideoTrack
import com.ss.ugc.android.editor.preview.editor.IMaterialEditor
import com.ss.ugc.android.editor.preview.editor.TransformMaterialEditor
import com.ss.ugc.android.editor.preview.material.IMaterial

/**
 * The video clips (main track and picture-in-picture) on the preview: moved, scaled, rotated.
 */
class CkVideoMaterial : IMaterial {
    override val editor: IMaterialEditor = TransformMaterialEditor()

    override fun accept(track: NLETrack, slot: NLETrackSlot): Boolean = track.isVideoTrack()
}
