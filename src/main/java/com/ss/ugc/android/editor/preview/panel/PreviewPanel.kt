/*
 * Stacks the session's SurfaceView under a transparent overlay in one root view and routes the
 * root's touches. The touch listener sees them first, then the current material's editor, then a
 * gesture detector. The detector turns taps into hits on the slot under the finger, and drags,
 * pinches and twists into edits of the selected slot. One material is current at a time, and
 * switching detaches the old editor, attaches the new one and hands it the selected slot with its
 * on-screen rect. Model, timeline and selection changes go to the current editor and redraw the
 * overlay, and a shared view model lets editors ask for redraws.
 */
package com.ss.ugc.android.editor.preview.panel

import android.graphics.Canvas
import android.util.SizeF
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.utils.FileUtil
import com.ss.ugc.android.editor.preview.IPreviewPanel
import com.ss.ugc.android.editor.preview.PreviewPanelViewModel
import com.ss.ugc.android.editor.preview.gesture.OnTouchGestureListener
import com.ss.ugc.android.editor.preview.gesture.TouchGestureDetector
import com.ss.ugc.android.editor.preview.listener.OnTouchEventListener
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.model.MaterialRect

/**
 * The preview: the session's surface under an overlay the current material's editor draws on.
 * Touches go to the touch listener first, then to the editor of the current edit mode, as taps on
 * the slot under the finger and as moves, scales and rotations of the selected slot.
 */
class PreviewPanel(private val activity: FragmentActivity, private val nleEditor: NLEEditor) : IPreviewPanel {

    private val overlay = object : FrameLayout(activity) {
        override fun dispatchDraw(canvas: Canvas) {
            super.dispatchDraw(canvas)
            // The editor paints after the children, so its frame sits on top of them.
            currentMaterial?.second?.editor?.dispatchDraw(canvas)
        }
    }.apply { setWillNotDraw(false) }

    override val preViewSurface: SurfaceView = SurfaceView(activity)

    private val root = FrameLayout(activity)

    /**
     * Keeps insertion order, and a key registered again keeps its first position but holds the new
     * material.
     */
    private val materials = LinkedHashMap<String, IMaterial>()

    override var currentMaterial: Pair<String, IMaterial>? = null
        private set

    override val curMaterialPositionLiveData = MutableLiveData<String>()

    /**
     * While this is set, enterMaterialEditMode is ignored, so only a locked entry or an exit
     * changes the mode.
     */
    private var locked = false
    private var selected: Pair<NLETrack, NLETrackSlot>? = null
    private var touchListener: OnTouchEventListener? = null
    /**
     * These record whether the current gesture changed the slot; they are reset on each down and
     * reported on up.
     */
    private var moved = false
    private var scaled = false
    private var rotated = false
    /**
     * Holds the fraction of a degree not yet passed on, since editors take whole degrees.
     */
    private var rotationRest = 0f

    private val gestureDetector = TouchGestureDetector(activity, root, object : OnTouchGestureListener {
        override fun onSingleTapConfirmed(event: MotionEvent): Boolean = onTap(event, false)

        override fun onDoubleClick(event: MotionEvent): Boolean = onTap(event, true)

        override fun onMove(pointCount: Int, moveX: Float, moveY: Float) {
            val (track, slot) = selected ?: return
            // Only a selected slot that the current material accepts is edited.
            val material = currentMaterial?.second?.takeIf { it.accept(track, slot) } ?: return
            val canvas = canvasSize()
            // Canvas units span 2 across the canvas with y pointing up, so a 135 px drag right on
            // a 540 px wide canvas gives 0.5, and a drag down gives a negative y.
            if (material.editor.onMaterialMove(track, slot, pointCount, moveX, moveY, 2 * moveX / canvas.width, -2 * moveY / canvas.height)) moved = true
        }

        override fun onScale(scaleFactor: Float) {
            val (track, slot) = selected ?: return
            val material = currentMaterial?.second?.takeIf { it.accept(track, slot) } ?: return
            if (material.editor.onMaterialScale(track, slot, scaleFactor)) scaled = true
        }

        override fun onRotation(degrees: Float) {
            val (track, slot) = selected ?: return
            val material = currentMaterial?.second?.takeIf { it.accept(track, slot) } ?: return
            // Fractions carry across reports: 0.4 then 0.7 gives steps 0 and 1 with 0.1 left over.
            val total = rotationRest + degrees
            val step = total.toInt()
            rotationRest = total - step
            if (material.editor.onMaterialRotation(track, slot, step)) rotated = true
        }
    })

    init {
        root.addView(preViewSurface, ViewGroup.LayoutParams(MATCH, MATCH))
        root.addView(overlay, ViewGroup.LayoutParams(MATCH, MATCH))
        // The root takes every touch, and onTouch always returns true, so the rest of the gesture
        // keeps arriving.
        root.setOnTouchListener { _, event -> onTouch(event) }
        // Any editor that calls notifyInvalidate on the activity's shared view model triggers an
        // overlay redraw while the activity is started.
        ViewModelProvider(activity).get(PreviewPanelViewModel::class.java).invalidateEvent.observe(activity) {
            overlay.invalidate()
        }
    }

    override fun show(containerId: Int) {
        (root.parent as? ViewGroup)?.removeView(root)
        activity.findViewById<ViewGroup>(containerId)?.addView(root, ViewGroup.LayoutParams(MATCH, MATCH))
    }

    override fun registerMaterial(key: String, material: IMaterial) {
        materials[key] = material
    }

    override fun getMaterial(key: String): IMaterial? = materials[key]

    override fun enterMaterialEditMode(key: String) {
        if (!locked) switchTo(key)
    }

    override fun enterAndLockMaterialEditMode(key: String) {
        // The lock is set even when the key is unknown or already current, and then it holds
        // whatever mode is on.
        locked = false
        switchTo(key)
        locked = true
    }

    override fun exitCurrentEditMode() {
        locked = false
        // The old editor is detached before the mode is cleared, so it can drop its state.
        currentMaterial?.let { (_, material) -> material.editor.onDetached(overlay, material) }
        currentMaterial = null
        overlay.invalidate()
    }

    override fun enableEditMode(enable: Boolean) {
        // Passing true changes nothing; only false acts, by leaving the mode.
        if (!enable) exitCurrentEditMode()
    }

    private fun switchTo(key: String) {
        // An unknown key, or the mode that is already on, is a no-op, so the editor is not
        // reattached.
        val material = materials[key] ?: return
        if (currentMaterial?.first == key) return
        exitCurrentEditMode()
        currentMaterial = key to material
        material.editor.onAttached(activity, overlay, material)
        // The new editor learns of a slot selected before the switch, if it accepts that slot.
        selected?.let { (track, slot) ->
            if (material.accept(track, slot)) material.editor.onSlotSelected(track, slot, rectOf(slot))
        }
        overlay.invalidate()
    }

    override fun setSelectedSlot(track: NLETrack, slot: NLETrackSlot) {
        selected = track to slot
        currentMaterial?.second?.takeIf { it.accept(track, slot) }?.editor?.onSlotSelected(track, slot, rectOf(slot))
        // startTime / 1000 is what goes into the position text, e.g. 2,500,000 gives 2500.
        curMaterialPositionLiveData.value = FileUtil.stringForTime((slot.startTime / 1000).toInt())
        overlay.invalidate()
    }

    override fun unSelectedSlot() {
        selected = null
        currentMaterial?.second?.editor?.onSlotUnSelected()
        overlay.invalidate()
    }

    override fun setOnPreViewTouchEventListener(listener: OnTouchEventListener?) {
        touchListener = listener
    }

    override fun updateNLEModel(model: NLEModel) {
        currentMaterial?.second?.editor?.onNLEModelChanged(model)
        // The rect is recomputed after a model change, since the slot's transform or resource may
        // differ.
        selected?.let { (track, slot) ->
            currentMaterial?.second?.takeIf { it.accept(track, slot) }?.editor?.onSlotSelected(track, slot, rectOf(slot))
        }
        overlay.invalidate()
    }

    override fun updateTimeline(position: Long) {
        currentMaterial?.second?.editor?.onTimeLineChanged(position)
    }

    private fun onTouch(event: MotionEvent): Boolean {
        // Order matters here: the host listener, then the editor's own intercept, then gesture
        // detection.
        if (touchListener?.onInterceptPreviewTouchEvent(event) == true) return true
        val material = currentMaterial?.second
        if (material?.editor?.onInterceptTouchEvent(event) == true) return true
        // A new gesture starts clean, so flags and leftover rotation from the last one do not leak
        // into it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            moved = false
            scaled = false
            rotated = false
            rotationRest = 0f
        }
        gestureDetector.onTouchEvent(event)
        // A finished gesture is reported once, on up, and only if an editor accepted some step, so
        // a plain tap reports nothing here.
        if (event.actionMasked == MotionEvent.ACTION_UP && material != null && (moved || scaled || rotated)) {
            if (touchListener?.onInterceptOperationFinish(material, false, false, moved, scaled, rotated) != true) {
                material.editor.onOperationFinish(false, false, moved, scaled, rotated)
            }
        }
        return true
    }

    /** A tap on the current material's slot under the finger (the top one), at the play position. */
    private fun onTap(event: MotionEvent, double: Boolean): Boolean {
        // Taps outside an edit mode, or taps that miss every accepted slot, are not taken.
        val material = currentMaterial?.second ?: return false
        val hit = slotAt(material, event.x, event.y) ?: return false
        val (track, slot) = hit
        val taken = if (double) touchListener?.onInterceptMaterialDoubleClick(material, track, slot, event)
        else touchListener?.onInterceptMaterialSingleClick(material, track, slot, event)
        if (taken == true) return true
        return if (double) material.editor.onMaterialDoubleClick(track, slot, event)
        else material.editor.onMaterialSingleClick(track, slot, event)
    }

    private fun slotAt(material: IMaterial, x: Float, y: Float): Pair<NLETrack, NLETrackSlot>? {
        // The player position is scaled by 1000 to match the slots' time unit.
        val positionUs = ContextProvider.get(activity).player.curPosition() * 1000
        // Keeps the slots showing at that time, with the end time exclusive. It puts the highest
        // layer first and main-track slots last, and the first rect that contains the point wins.
        return nleEditor.model.tracks
            .flatMap { track -> track.slots.map { track to it } }
            .filter { (track, slot) -> material.accept(track, slot) && positionUs >= slot.startTime && positionUs < slot.measuredEndTime }
            .sortedByDescending { (track, slot) -> if (track.mainTrack) -1 else slot.layer }
            .firstOrNull { (_, slot) -> rectOf(slot).contains(x, y) }
    }

    /** The canvas: the model's ratio fitted into the preview. */
    private fun canvasSize(): SizeF {
        // At least 1 px, so a view not yet laid out avoids division by zero.
        val w = root.width.toFloat().coerceAtLeast(1f)
        val h = root.height.toFloat().coerceAtLeast(1f)
        // The ratio is width over height, 9:16 when unset. On a 1080x1920 root with ratio 1,
        // 0.5625 < 1 gives a 1080x1080 canvas.
        val ratio = nleEditor.model.canvasRatio.takeIf { it > 0f } ?: (9f / 16f)
        return if (w / h > ratio) SizeF(h * ratio, h) else SizeF(w, w / ratio)
    }

    /** Where [slot] shows: the canvas scaled by the slot, moved by its transform (−1..1 of the canvas). */
    private fun rectOf(slot: NLETrackSlot): MaterialRect {
        val canvas = canvasSize()
        val resource = slot.mainSegment?.resource
        // Uses the aspect of the slot's resource, or the canvas's own aspect when the resource
        // size is unknown.
        val aspect = if (resource != null && resource.width > 0 && resource.height > 0) resource.width.toFloat() / resource.height else canvas.width / canvas.height
        // A resource wider than the canvas fills the canvas width, otherwise its height. For
        // example, 16:9 on a 1080x1920 canvas is 1080 wide and 607.5 tall.
        val fitWidth = if (aspect > canvas.width / canvas.height) canvas.width else canvas.height * aspect
        // A scale of zero or less is treated as 1.
        val scale = slot.scale.takeIf { it > 0f } ?: 1f
        // The offsets centre the canvas in the root. The transform maps -1..1 onto the canvas with
        // y flipped, so transformX 0.5 on a 1080 px canvas puts the centre 810 px past the offset.
        val xOffset = (root.width - canvas.width) / 2
        val yOffset = (root.height - canvas.height) / 2
        return MaterialRect(
            fitWidth * scale,
            fitWidth / aspect * scale,
            xOffset + canvas.width / 2 * (1 + slot.transformX),
            yOffset + canvas.height / 2 * (1 - slot.transformY),
            slot.rotation.toInt(),
            canvas,
            xOffset,
            yOffset
        )
    }

    /**
     * Tests the unrotated bounds, so a rotated slot is hit by its axis-aligned box.
     */
    private fun MaterialRect.contains(x: Float, y: Float) =
        x >= centerX - width / 2 && x <= centerX + width / 2 && y >= centerY - height / 2 && y <= centerY + height / 2

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
    }
}
