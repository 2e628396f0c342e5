package com.ss.ugc.android.editor.track.fuctiontrack.extension

import android.graphics.Canvas
import android.view.View
import com.bytedance.ies.nle.editor_jni.NLETrackSlot

/** Draws the label of a sub track slot; scrollX keeps it in view while the slot scrolls past. */
interface ITrackSlotLabelPainter {
    fun onDraw(view: View, slot: NLETrackSlot, canvas: Canvas, scrollX: Int)
}
