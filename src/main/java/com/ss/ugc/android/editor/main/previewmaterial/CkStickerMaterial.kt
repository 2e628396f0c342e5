package com.ss.ugc.android.editor.main.previewmaterial

import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.isStickerTrack
import com.ss.ugc.android.editor.preview.editor.TransformMaterialEditor
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.model.MaterialRect

/**
 * The stickers and texts on the preview: moved, scaled, rotated; a text template's texts are hit
 * by the row of the template they sit in.
 */
class CkStickerMaterial : IMaterial {
    private val slotRects = HashMap<String, MaterialRect>()

    override val editor = object : TransformMaterialEditor() {
        override fun onSlotSelected(track: NLETrack, slot: NLETrackSlot, materialRect: MaterialRect) {
            super.onSlotSelected(track, slot, materialRect)
            slotRects[slot.uuid] = materialRect
        }
    }

    override fun accept(track: NLETrack, slot: NLETrackSlot): Boolean = track.isStickerTrack()

    /** The index of the text of template [slot] at (x, y): the template's height split in one row per text; -1 off it. */
    fun getTouchChildIndex(slot: NLETrackSlot, x: Float, y: Float): Int {
        val texts = NLESegmentTextTemplate.dynamicCast(slot.mainSegment)?.textClips ?: return -1
        val rect = slotRects[slot.uuid] ?: return -1
        val top = rect.centerY - rect.height / 2
        if (texts.isEmpty() || x < rect.centerX - rect.width / 2 || x > rect.centerX + rect.width / 2) return -1
        if (y < top || y > top + rect.height) return -1
        return ((y - top) / rect.height * texts.size).toInt().coerceAtMost(texts.size - 1)
    }
}
