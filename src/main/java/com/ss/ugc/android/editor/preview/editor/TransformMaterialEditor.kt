/*
 * Applies drags, pinches and twists to the selected slot's transform, commits the NLE model after
 * each step, and draws a white frame around the slot's rect on the overlay. onAttached has to come
 * first, because it fetches the editor context that commits go through. Without that context every
 * gesture returns false. Selection sets the rect, and unselection or detach clears it, which stops
 * the frame from being drawn.
 */
package com.ss.ugc.android.editor.preview.editor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.model.MaterialRect

/**
 * Moves, scales and rotates the selected slot on the preview (committing each step; the undo point
 * is left to the end of the gesture) and frames it.
 */
open class TransformMaterialEditor : IMaterialEditor {
    private var editorContext: NLEEditorContext? = null
    private var rect: MaterialRect? = null
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3f
    }

    override fun onAttached(activity: FragmentActivity, viewParent: FrameLayout, material: IMaterial) {
        editorContext = ContextProvider.get(activity)
    }

    override fun onDetached(viewParent: FrameLayout?, material: IMaterial) {
        rect = null
    }

    override fun onSlotSelected(track: NLETrack, slot: NLETrackSlot, materialRect: MaterialRect) {
        rect = materialRect
    }

    override fun onSlotUnSelected() {
        rect = null
    }

    override fun onMaterialMove(
        track: NLETrack, slot: NLETrackSlot, pointerCount: Int,
        deltaX: Float, deltaY: Float, deltaCanvasX: Float, deltaCanvasY: Float
    ): Boolean {
        // The canvas deltas are in the transform's -1..1 canvas units, not pixels.
        slot.transformX += deltaCanvasX
        slot.transformY += deltaCanvasY
        return commit()
    }

    override fun onMaterialScale(track: NLETrack, slot: NLETrackSlot, deltaScale: Float): Boolean {
        // Scale is multiplicative: 1.0 pinched by 0.5 twice gives 0.25, and the result never drops
        // below 0.1.
        slot.scale = (slot.scale * deltaScale).coerceAtLeast(MIN_SCALE)
        return commit()
    }

    override fun onMaterialRotation(track: NLETrack, slot: NLETrackSlot, deltaDegree: Int): Boolean {
        // Keeps the angle within one turn: 350 + 20 gives 10, while a negative sum stays negative,
        // e.g. -370 gives -10.
        slot.rotation = (slot.rotation + deltaDegree) % 360
        return commit()
    }

    private fun commit(): Boolean {
        // Returns false when there is no context or editor, which tells the panel that the step
        // changed nothing.
        editorContext?.getNLEEditor()?.commit() ?: return false
        return true
    }

    override fun dispatchDraw(canvas: Canvas) {
        val r = rect ?: return
        canvas.save()
        // Rotating about the rect's centre makes the frame follow the slot's rotation, and
        // save/restore keeps that rotation off anything drawn afterwards.
        canvas.rotate(r.rotate.toFloat(), r.centerX, r.centerY)
        canvas.drawRect(r.centerX - r.width / 2, r.centerY - r.height / 2, r.centerX + r.width / 2, r.centerY + r.height / 2, framePaint)
        canvas.restore()
    }

    companion object {
        private const val MIN_SCALE = 0.1f
    }
}
